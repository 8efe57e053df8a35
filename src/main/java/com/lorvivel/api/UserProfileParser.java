package com.lorvivel.api;

import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Reads the profile of the user.
 */
public class UserProfileParser extends BaseListener {
    public UserProfileParser(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    protected BaseResponseData parse(Object response) {
        return new UserDetails((JSONObject) response);
    }
}
