/*
 * Walking event with no extra state; GeolocatedItem does all the construction.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

public class WalkingEvent extends GeolocatedItem{

	public WalkingEvent(Context context, JSONObject json, boolean addSubEvents){
		super(context, json, addSubEvents);
	}
}
