package com.lorvivel.api;

import com.lorvivel.networkproxy.data.response.UsersResponseData;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Reads the user and its authorization that the users and phone confirmation requests answer with.
 */
public class UserResponseListener extends BaseListener {
    public UserResponseListener(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    protected BaseResponseData parse(Object response) {
        return new UsersResponseData((JSONObject) response);
    }
}
