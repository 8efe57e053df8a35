package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

/**
 * The users endpoint's answer to a phone sign-in: either a token to confirm the phone with, or
 * the signed-in user's tokens and Lorvivel id.
 */
public class UsersResponseData extends JsonResponseData {
    public final String token;
    public final String accessToken;
    public final String sdkToken;
    public final String lorvivelId;

    public UsersResponseData(JSONObject response) {
        super(response);
        token = response.optString("token", null);
        accessToken = response.optString("accessToken", null);
        sdkToken = response.optString("sdkToken", null);
        lorvivelId = response.optString("lorvivelId", null);
    }
}
