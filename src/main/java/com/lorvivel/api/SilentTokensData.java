package com.lorvivel.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the silent tokens request: the access token from the silent sign-up, which the server
 * answers with the auth push.
 */
public class SilentTokensData extends RequestBody {
    private String requestCode;

    public SilentTokensData(String requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("token", requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
