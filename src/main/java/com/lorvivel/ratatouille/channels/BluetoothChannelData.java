/*
 * Records whether a Bluetooth device with a given MAC is connected at a timestamp, and maps those
 * three fields one-to-one onto a flat JSON object whose keys match the field names.
 */
package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the bluetooth channel data of the phone.
 */
public class BluetoothChannelData implements IRatatouilleChannelData {
    private boolean isConnected;
    private long timestamp;
    private String mac;

    public BluetoothChannelData(boolean isConnected, long timestamp, String mac) {
        this.isConnected = isConnected;
        this.timestamp = timestamp;
        this.mac=mac;
    }

    public BluetoothChannelData(JSONObject json) throws JSONException {
        // All three keys are required; a missing or uncoercible one makes the constructor throw
        // JSONException.
        isConnected = json.getBoolean("isConnected");
        timestamp = json.getLong("timestamp");
        mac=json.getString("mac");
    }

    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            res.put("isConnected", isConnected);
            res.put("timestamp", timestamp);
            res.put("mac",mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

}
