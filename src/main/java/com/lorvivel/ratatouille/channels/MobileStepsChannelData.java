package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the steps counted between start and end; all times are in seconds.
 */
public class MobileStepsChannelData implements IRatatouilleChannelData {
    private long start;
    private long end;
    private int numSteps;
    private long timestamp;

    public MobileStepsChannelData(long start, long end, int numSteps, long timestamp) {
        this.start = start;
        this.end = end;
        this.numSteps = numSteps;
        this.timestamp = timestamp;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("start", start);
            json.put("end", end);
            json.put("numSteps", numSteps);
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
