/*
 * Groups RouterChannelData entries for a set of access points under one timestamp. toJson writes
 * each entry through RouterChannelData.toJson into a "visibleAccessPoints" array, and the JSON
 * constructor rebuilds each entry with the RouterChannelData JSON constructor, so the two
 * directions stay symmetric.
 */
package com.lorvivel.ratatouille.channels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the router channel data of the phone (list of visible access points).
 */
public class VisibleAccessPointsChannelData implements IRatatouilleChannelData {
    private ArrayList<RouterChannelData> visibleAccessPoints = new ArrayList<>(); //all visible access points
    private long timestamp;


    public VisibleAccessPointsChannelData(ArrayList<RouterChannelData> visibleAccessPoints, long timestamp) {
        // Stores the caller's list itself, not a copy, so later changes to it are seen by toJson
        // and getVisibleAccessPoints.
        this.visibleAccessPoints = visibleAccessPoints;
        this.timestamp = timestamp;
    }

    public VisibleAccessPointsChannelData(JSONObject json) throws JSONException {
        // timestamp is required, while a missing "visibleAccessPoints" key yields an empty list;
        // one malformed entry makes the whole constructor throw.
        timestamp = json.getLong("timestamp");
        visibleAccessPoints = new ArrayList<>();
        if (json.has("visibleAccessPoints")) {
            JSONArray visibleAccessPointsArray = json.getJSONArray("visibleAccessPoints");
            for (int i = 0; i < visibleAccessPointsArray.length(); i++) {
                visibleAccessPoints.add(new RouterChannelData(visibleAccessPointsArray.getJSONObject(i)));
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (RouterChannelData accessPoint : visibleAccessPoints) {
                jsonArray.put(accessPoint.toJson());
            }

            res.put("visibleAccessPoints", jsonArray);
            res.put("timestamp",timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns the internal list, so a caller that modifies it changes this object.
     */
    public ArrayList<RouterChannelData> getVisibleAccessPoints() {
        return visibleAccessPoints;
    }
}
