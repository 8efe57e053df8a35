/*
 * Geolocated timeline event type with no own fields; GeolocatedItem parses and serializes its
 * locations.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

public class GeoAlertItem extends GeolocatedItem

{

	public GeoAlertItem(Context context, JSONObject dataBlock, boolean fromLocalDb)
	{
		super(context, dataBlock, fromLocalDb);
	}



}
