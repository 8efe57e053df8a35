/*
 * Describes a single access point by MAC, network name, connection flag, signal strength and
 * timestamp, and maps those five fields to and from a flat JSON object.
 * VisibleAccessPointsChannelData uses this class for every entry in its list, so the per-element
 * JSON shape there is set here.
 */
package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the router channel data of the phone (access point the phone is conneted to or one of the visible access points).
 */
public class RouterChannelData implements IRatatouilleChannelData {
    private String mac;
    private String networkName;
    private boolean isConnected;
    private int signalStrength;
    private long timestamp;

    public RouterChannelData(String mac, String networkName, boolean isConnected, int signalStrength, long timestamp) {
        this.mac = mac;
        this.networkName = networkName;
        this.isConnected = isConnected;
        this.signalStrength = signalStrength;
        this.timestamp = timestamp;
    }

    public RouterChannelData(JSONObject json) throws JSONException {
        // Every key is required. mac and networkName must be non-null for toJson output to be
        // readable here, because put omits a key given null and getString then throws.
        mac = json.getString("mac");
        networkName = json.getString("networkName");
        isConnected = json.getBoolean("isConnected");
        signalStrength = json.getInt("signalStrength");
        timestamp = json.getLong("timestamp");
    }

    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            res.put("mac", mac);
            res.put("networkName", networkName);
            res.put("isConnected", isConnected);
            res.put("signalStrength", signalStrength);
            res.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

}
