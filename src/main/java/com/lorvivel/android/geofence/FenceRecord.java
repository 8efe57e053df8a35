/*
 * Converts a fence into a small JSON string of its coordinates, node id and an entrance flag, and
 * parses such strings back into read-only records. LorvivelFenceManager stores the serialize
 * output in preferences and reads it back through fromJson when a fence event is reported.
 */
package com.lorvivel.android.geofence;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FenceRecord {
    private double latitude;
    private double longitude;
    private String nodeId;
    private int entrance;

    private FenceRecord(double latitude,
                       double longitude,
                       String nodeId,
                       int entrance) {

        this.latitude = latitude;
        this.longitude = longitude;
        this.nodeId = nodeId;
        this.entrance = entrance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNodeId() {
        return nodeId;
    }

    public int getEntrance() {
        return entrance;
    }

    static String serialize(LorvivelFence fence) {
        if (fence == null) {
            return null;
        }

        FenceRecord fenceRecord = new FenceRecord(
                fence.getLatitude(),
                fence.getLongitude(),
                fence.getNodeId(),
                (fence.getType() == LorvivelFence.LorvivelFenceType.ENTERING) ? 1 : 0
        );

        return fenceRecord.toJson();
    }

    private String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("nodeId", nodeId);
            json.put("isEntrance", entrance);
        } catch (JSONException e) {
            // A put failure, such as a NaN coordinate, is logged, and the fields put so far are
            // still serialized.
            e.printStackTrace();
        }

        return json.toString();
    }

    static FenceRecord fromJson(String json) {
        // Null or empty input, including the empty default read from preferences, returns null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        FenceRecord fenceRecord = null;

        try {
            JSONObject jsonObject = new JSONObject(json);

            double lat = jsonObject.getDouble("latitude");
            double lng = jsonObject.getDouble("longitude");
            String id = jsonObject.getString("nodeId");
            int entrance = jsonObject.getInt("isEntrance");

            fenceRecord = new FenceRecord(lat, lng, id, entrance);
        } catch (JSONException e) {
            // Any missing or non-numeric field lands here, so null is returned rather than a
            // partial record.
            e.printStackTrace();
        }

        return fenceRecord;
    }
}
