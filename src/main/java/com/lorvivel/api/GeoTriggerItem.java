/*
 * Geolocated timeline event type that adds nothing beyond what GeolocatedItem parses and
 * serializes.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

public class GeoTriggerItem extends GeolocatedItem

{
	public GeoTriggerItem(Context context, JSONObject dataBlock, boolean fromLocalDb)
	{
		super(context, dataBlock, fromLocalDb);
	}



}
