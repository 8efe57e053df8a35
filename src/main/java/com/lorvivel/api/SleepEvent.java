/*
 * Adds a minute-by-minute sleep series and efficiency and deepSleep counts to what LocationPlace
 * parses and serializes. The constructor reads these three keys and toJson writes them back.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepEvent extends LocationPlace{
	
	public int[] minuteByMinuteSleep;
	public int efficiency;
	public int deepSleep;
	
	@Override
	public JSONObject toJson(){
		
		JSONObject json = super.toJson();
		try {
			json.put("efficiency", efficiency);
			json.put("deepSleep", deepSleep);
			
			if (minuteByMinuteSleep != null && minuteByMinuteSleep.length != 0){
				JSONArray jArray = new JSONArray();
				for (int i = 0 ; i < minuteByMinuteSleep.length ; i++){
					jArray.put(minuteByMinuteSleep[i]);
				}
				json.put("minuteByMinuteSleep", jArray);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	public SleepEvent(Context context, JSONObject json, boolean addSubEvents){
		super(context, json, addSubEvents);
		
		JSONArray jArray = json.optJSONArray("minuteByMinuteSleep");
		if (jArray != null){
			minuteByMinuteSleep = new int[jArray.length()];
			// An array that is empty or holds only zeros ends as null, so toJson later leaves the
			// key out. Entries that are not numbers read as 0 through optInt.
			boolean minuteByMinuteEmpty = true;
			for (int i = 0; i < jArray.length(); i++){
				int val = jArray.optInt(i);
				if (val != 0){
					minuteByMinuteEmpty = false;
				}
				minuteByMinuteSleep[i] = val;
			}
			
			if (minuteByMinuteEmpty){
				minuteByMinuteSleep = null;
			}
		}
		
		// Missing keys leave both counts at 0.
		efficiency = json.optInt("efficiency", 0);
		deepSleep = json.optInt("deepSleep", 0);
	}
}
