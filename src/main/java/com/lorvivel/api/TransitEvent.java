/*
 * Transit event with no fields of its own; GeolocatedItem does all the parsing.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

public class TransitEvent extends GeolocatedItem {
    public TransitEvent(Context context, JSONObject json, boolean addSubEvents) {
        super(context, json, addSubEvents);
    }
}
