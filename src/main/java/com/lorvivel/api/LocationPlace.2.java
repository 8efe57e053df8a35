package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

public class LocationPlace extends GeolocatedItem {
	
	/**
	 * Place event and the base of SleepEvent. It has no fields of its own.
	 */
	public LocationPlace(Context context, JSONObject json, boolean addSubEvents){
		super(context, json, addSubEvents);
	}
}
