/*
 * Timeline event type with no own fields, built entirely by TimelineEvent's constructor.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

public class ActivityItem extends TimelineEvent
{

	public ActivityItem(Context context, JSONObject dataBlock, boolean fromLocalDb) 
	{
		super(context, dataBlock, fromLocalDb);	
	}

}
