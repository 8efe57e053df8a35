/*
 * Parses the optional "geolocation" array of an event's data block into LocationRecords after the
 * base TimelineEvent parse, and writes that list back under the same key in toJson.
 */
package com.lorvivel.api;

import android.content.Context;

import com.lorvivel.android.object.LocationRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timeline event carrying the LocationRecords parsed from the "geolocation" array; the base type
 * of the other geolocated event types.
 */
public abstract class GeolocatedItem extends TimelineEvent {

	private ArrayList<LocationRecord> geolocations = new ArrayList<LocationRecord>();
	
	public GeolocatedItem(Context context, JSONObject dataBlock, boolean fromLocalDb) 
	{
		super(context, dataBlock, fromLocalDb);

		JSONArray array = dataBlock.optJSONArray("geolocation");
		if (array != null)
		{
			for (int i = 0; i < array.length(); i++)
			{
				try {
					// An entry that fails to parse is printed and skipped, so later entries are
					// still read and the list can be shorter than the array.
					LocationRecord locationObj = LocationRecord.fromJson(array.getJSONObject(i));
					geolocations.add(locationObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}


	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject ret = super.toJson();
		
		// An empty list writes no key, so a missing or empty array round-trips without
		// "geolocation".
		if (geolocations.size() != 0)
		{
			JSONArray array = new JSONArray();
			for (LocationRecord location : geolocations) 
			{
				array.put(location.toJson());
			}
			try {
				ret.put("geolocation", array);
			} catch (JSONException e) {e.printStackTrace();}
		}
		
		return ret;
	}

}
