package com.lorvivel.android.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's guess of which known place a visit was at, with its confidence (0 to 1).
 */
public class PlaceGuess {
    public String lorvivelId;
    public String name;
    public double confidence;

    public static PlaceGuess fromJson(JSONObject json) {
        PlaceGuess guess = new PlaceGuess();
        guess.lorvivelId = json.optString("lorvivelId", null);
        guess.name = json.optString("name", null);
        guess.confidence = json.optDouble("confidence", 0);
        return guess;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lorvivelId", lorvivelId);
            json.put("name", name);
            json.put("confidence", confidence);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
