/*
 * Holds a charging state made of a flag, an integer charging type and an integer voltage, maps it
 * one-to-one onto a flat JSON object, and exposes a getter for each field. Unlike the other
 * channel types here, it carries no timestamp.
 */
package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the charger channel data of the phone.
 */
public class ChargerChannelData implements IRatatouilleChannelData {
    boolean isCharging;
    int chargingType;
    int voltage;

    public ChargerChannelData(boolean isCharging, int chargingType, int voltage) {
        this.isCharging = isCharging;
        this.chargingType = chargingType;
        this.voltage = voltage;
    }

    public ChargerChannelData(JSONObject json) throws JSONException {
        // Each key is required; getBoolean and getInt throw JSONException if it is missing or
        // cannot be coerced.
        isCharging = json.getBoolean("isCharging");
        chargingType = json.getInt("chargingType");
        voltage = json.getInt("voltage");
    }

    public boolean isCharging() {
        return isCharging;
    }

    public int getChargingType() {
        return chargingType;
    }

    public int getVoltage() {
        return voltage;
    }


    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            // Only boolean and int values are put under fixed keys, so the catch is there to
            // satisfy the checked exception on put.
            res.put("isCharging", isCharging);
            res.put("chargingType", chargingType);
            res.put("voltage", voltage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

}
