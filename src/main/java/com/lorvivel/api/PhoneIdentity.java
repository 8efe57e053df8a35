/*
 * Holds a phone number and an optional identifying token, and converts them to and from JSON,
 * writing only the fields that are non-empty.
 */
package com.lorvivel.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneIdentity extends RequestBody {
    private String phone;
    private String identifyingToken;

    /**
     * Leaves identifyingToken null, so toJson writes only phone.
     */
    public PhoneIdentity(String _phone) {
        phone = _phone;
    }

    public PhoneIdentity(String _identifyingToken, String _phone) {
        identifyingToken = _identifyingToken;
        phone = _phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdentifyingToken() {
        return identifyingToken;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            if(!TextUtils.isEmpty(phone))
                result.put("phone", phone);
            if(!TextUtils.isEmpty(identifyingToken))
                result.put("identifyingToken", identifyingToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The presence of the identifyingToken key, not its value, picks the constructor. optString
     * gives "" for a missing phone, which toJson then omits again.
     */
    public static PhoneIdentity fromJson(JSONObject json) {
        if(json == null) return null;
        if(json.has("identifyingToken"))
            return new PhoneIdentity(json.optString("identifyingToken"), json.optString("phone"));
        else return new PhoneIdentity(json.optString("phone"));
    }
}
