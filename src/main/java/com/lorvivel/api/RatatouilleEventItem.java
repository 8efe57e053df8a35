/*
 * Timeline event that carries one event definition id, read from and written back to
 * "eventDefinitionId"; the no-argument constructor only sets the type string.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RatatouilleEventItem extends TimelineEvent
{

	public String eventDefinitionId;

	public RatatouilleEventItem()
	{
		type = "ratatouill_event";
	}
	
	public RatatouilleEventItem(Context context, JSONObject data, boolean fromLocalDb)
	{
		super(context, data, fromLocalDb);
		
		// A missing key gives an empty string, which toJson then writes back.
		eventDefinitionId = data.optString("eventDefinitionId");
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject ret = super.toJson();
		try {
			ret.put("eventDefinitionId", eventDefinitionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

}
