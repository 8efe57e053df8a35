package com.lorvivel.sdk.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other wordings of a permission's text; secondPerson addresses the user ("your location").
 */
public class DisplayTextVariations {
    public String secondPerson;

    public static DisplayTextVariations fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DisplayTextVariations variations = new DisplayTextVariations();
        variations.secondPerson = json.optString("secondPerson", null);
        return variations;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("secondPerson", secondPerson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
