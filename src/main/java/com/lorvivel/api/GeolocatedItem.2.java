package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * Base type for other geolocated event types.
 */
public abstract class GeolocatedItem extends TimelineEvent{


	/**
	 * Passes everything to TimelineEvent and adds no fields of its own.
	 */
	public GeolocatedItem(Context context, JSONObject json, boolean addSubEvents){
		super(context, json, addSubEvents);
		
	}

}
