package com.lorvivel.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the v1 phone confirmation: the SMS code, and whether the app is the weave app.
 */
public class PhoneConfirmationData extends PhoneConfirmationV11Data {
    private boolean isWeave;

    public PhoneConfirmationData(String code, boolean isWeave) {
        super(code);
        this.isWeave = isWeave;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        try {
            result.put("weave", isWeave);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
