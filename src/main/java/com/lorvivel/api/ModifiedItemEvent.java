package com.lorvivel.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class carries a modified version of another timeline item.
 */
public class ModifiedItemEvent extends TimelineEvent
{
	/**
	 * The item that should modify the current item on the timeline 
	 */
	private TimelineEvent modifiedItem;
	
	/**
	 * EventFactory builds the nested item; if "modifiedItem" is absent, it stays null and toJson
	 * omits it.
	 */
	public ModifiedItemEvent(Context context, JSONObject dataBlock, boolean fromLocalDb)
	{
		super(context, dataBlock, fromLocalDb);
		
		JSONObject itemObj = dataBlock.optJSONObject("modifiedItem");
		
		if (itemObj != null)
		{
			modifiedItem = EventFactory.create(context, itemObj);
		}
	}
	
	@Override
	public org.json.JSONObject toJson() 
	{
		JSONObject ret = super.toJson();
		
		if (modifiedItem != null)
		{
			try {
				ret.put("modifiedItem", modifiedItem.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

}
