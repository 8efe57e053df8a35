/*
 * Stores a count of satellites together with its timestamp and converts both to and from a two-key
 * JSON object.
 */
package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the data of the amount of visible satellites by the gps on the phone..
 */
public class SatellitesChannelData implements IRatatouilleChannelData {
    private int numOfSatellites;
    private long timestamp;

    public SatellitesChannelData(int numOfSatellites, long timestamp) {
        this.numOfSatellites = numOfSatellites;
        this.timestamp = timestamp;
    }

    public SatellitesChannelData(JSONObject json) throws JSONException {
        // Both keys are required; a missing one makes the constructor throw JSONException.
        numOfSatellites=json.getInt("numOfSatellites");
        timestamp=json.getLong("timestamp");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("numOfSatellites",numOfSatellites);
            json.put("timestamp",timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
