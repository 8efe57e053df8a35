/*
 * Adds a weightValue to the JSON fields of TimelineEvent.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightEvent extends TimelineEvent{


	private double weightValue;

	public WeightEvent(Context context, JSONObject json, boolean addSubEvents){
		super(context, json, addSubEvents);
		// optDouble returns NaN when the key is missing. org.json rejects NaN in put, so toJson
		// then leaves weightValue out.
		weightValue = json.optDouble("weightValue");
	}

	public WeightEvent(){
		type = "weight";
	}

	@Override
	public JSONObject toJson(){
		JSONObject json = super.toJson();
		try {
			json.put("weightValue", weightValue);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
