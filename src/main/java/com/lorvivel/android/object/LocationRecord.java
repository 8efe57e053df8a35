package com.lorvivel.android.object;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One location fix. The timestamp is in milliseconds; JSON uses the timeline's "lat" and "lon".
 */
public class LocationRecord {
    public double latitude;
    public double longitude;
    public float accuracy;
    public long timestamp;
    public String provider;

    public static LocationRecord fromLocation(Location location) {
        LocationRecord record = new LocationRecord();
        record.latitude = location.getLatitude();
        record.longitude = location.getLongitude();
        record.accuracy = location.getAccuracy();
        record.timestamp = location.getTime();
        record.provider = location.getProvider();
        return record;
    }

    /**
     * "lat" and "lon" are required; a missing one throws.
     */
    public static LocationRecord fromJson(JSONObject json) throws JSONException {
        LocationRecord record = new LocationRecord();
        record.latitude = json.getDouble("lat");
        record.longitude = json.getDouble("lon");
        record.accuracy = (float) json.optDouble("accuracy", 0);
        record.timestamp = json.optLong("timestamp");
        record.provider = json.optString("provider", null);
        return record;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", latitude);
            json.put("lon", longitude);
            json.put("accuracy", accuracy);
            json.put("timestamp", timestamp);
            json.put("provider", provider);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public Location getLocation() {
        Location location = new Location(provider == null ? "" : provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(timestamp);
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
