package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * Timeline event with no fields beyond those of TimelineEvent.
 */
public class ReminderItem extends TimelineEvent 
{

	public ReminderItem(Context context, JSONObject dataBlock, boolean fromLocalDb) {
		super(context, dataBlock, fromLocalDb);	
	}

}
