package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

/**
 * The silent sign-up's answer: the new user's Lorvivel id and the access token that the auth
 * push is then requested with.
 */
public class AnonymousRegistrationResponse extends JsonResponseData {
    private final String accessToken;
    private final String lorvivelId;

    public AnonymousRegistrationResponse(JSONObject response) {
        super(response);
        accessToken = response.optString("accessToken", null);
        lorvivelId = response.optString("lorvivelId", null);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getLorvivelId() {
        return lorvivelId;
    }
}
