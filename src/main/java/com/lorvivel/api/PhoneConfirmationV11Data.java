package com.lorvivel.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the v1.1 phone confirmation: the SMS code.
 */
public class PhoneConfirmationV11Data extends RequestBody {
    private String code;

    public PhoneConfirmationV11Data(String code) {
        this.code = code;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
