/*
 * Base class for requests that send no JSON body and take their credential from SdkPreferences;
 * subclasses call getAuthToken while building.
 */
package com.lorvivel.api;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Base class for requests authorized by the stored access token; sends no params body.
 */
public abstract class AuthenticatedRequest extends ApiRequest<JsonSerializable> {

    public AuthenticatedRequest(ApiRequestContext endpoint) {
        super(endpoint);
    }

    /**
     * Prefers the token stored under endpoint.tokenKey. It falls back to the shared access token
     * when that key is empty or holds nothing, and returns null if neither is stored.
     */
    protected String getAuthToken() {
        String accessToken;
        String tokenIdentifier = endpoint.tokenKey;
        if (!TextUtils.isEmpty(tokenIdentifier)) {
            accessToken = SdkPreferences.getInstance(endpoint.context).getString(tokenIdentifier);
        } else {
            accessToken = null;
        }
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = SdkPreferences.getInstance(endpoint.context).getAccessToken();
        }
        return accessToken;
    }

    @Override
    protected final JSONObject toJson(JsonSerializable body) {
        return null;
    }
}
