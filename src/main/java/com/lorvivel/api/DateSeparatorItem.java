package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * This class represents an item separating the timeline items of different days.
 */
public class DateSeparatorItem extends TimelineEvent
{
	/**
	 * Built without JSON; only the type is set, spelled exactly as shown.
	 */
	public DateSeparatorItem() {
		type = "date_seperator";
		
	}
	public DateSeparatorItem(Context context, JSONObject dataBlock,
			boolean fromLocalDb) {
		super(context, dataBlock, fromLocalDb);

	}

}
