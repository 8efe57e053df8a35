package com.lorvivel.android.object;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last known state of the device's radios, battery and connection, kept as JSON under the
 * "state_monitor_string" preference so each check can tell what changed. Text values are never
 * null; an unknown one is "".
 */
public class DeviceState {
    private boolean airplaneModeOn;
    private boolean batteryOk = true;
    private boolean bluetoothOn;
    private boolean charging;
    private boolean wifiOn;
    private long lastCheckTime;
    private String providers = "";
    private String ssid = "";
    private String bssid = "";
    private int rssi = -1;

    /**
     * The state saved as text; empty or unreadable text gives a new state.
     */
    public static DeviceState parse(String json) {
        DeviceState state = new DeviceState();
        state.read(json);
        return state;
    }

    protected void read(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            airplaneModeOn = json.optBoolean("airplaneModeOn", airplaneModeOn);
            batteryOk = json.optBoolean("batteryOk", batteryOk);
            bluetoothOn = json.optBoolean("bluetoothOn", bluetoothOn);
            charging = json.optBoolean("charging", charging);
            wifiOn = json.optBoolean("wifiOn", wifiOn);
            lastCheckTime = json.optLong("lastCheckTime", lastCheckTime);
            providers = json.optString("providers", providers);
            ssid = json.optString("ssid", ssid);
            bssid = json.optString("bssid", bssid);
            rssi = json.optInt("rssi", rssi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("airplaneModeOn", airplaneModeOn);
            json.put("batteryOk", batteryOk);
            json.put("bluetoothOn", bluetoothOn);
            json.put("charging", charging);
            json.put("wifiOn", wifiOn);
            json.put("lastCheckTime", lastCheckTime);
            json.put("providers", providers);
            json.put("ssid", ssid);
            json.put("bssid", bssid);
            json.put("rssi", rssi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public boolean isAirplaneModeOn() {
        return airplaneModeOn;
    }

    public void setAirplaneModeOn(boolean airplaneModeOn) {
        this.airplaneModeOn = airplaneModeOn;
    }

    public boolean isBatteryOk() {
        return batteryOk;
    }

    public void setBatteryOk(boolean batteryOk) {
        this.batteryOk = batteryOk;
    }

    public boolean isBluetoothOn() {
        return bluetoothOn;
    }

    public void setBluetoothOn(boolean bluetoothOn) {
        this.bluetoothOn = bluetoothOn;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean isWifiOn() {
        return wifiOn;
    }

    public void setWifiOn(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public String getProviders() {
        return providers;
    }

    public void setProviders(String providers) {
        this.providers = providers == null ? "" : providers;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid == null ? "" : ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid == null ? "" : bssid;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
