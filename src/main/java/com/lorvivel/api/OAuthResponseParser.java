/*
 * Extracts the "oauth_url" string from a reply and marks the parser valid or invalid.
 */
package com.lorvivel.api;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthResponseParser extends ResponseParser {

    private String oauthUrl;

    @Override
    public void parse (String data, int statusCode) {
        try {
            JSONObject json = new JSONObject(data);
            // The null fallback makes getOauthUrl return null, not an empty string, when the key
            // is absent.
            oauthUrl = json.optString("oauth_url", null);
            this.valid = true;
        } catch (JSONException e) {
            this.valid = false;
            e.printStackTrace();
        }
    }

    public String getOauthUrl() {
        return oauthUrl;
    }
}
