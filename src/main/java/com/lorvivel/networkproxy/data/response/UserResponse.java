package com.lorvivel.networkproxy.data.response;

import org.json.JSONObject;

/**
 * The answer to a sign-up; it reads as a login's answer.
 */
public class UserResponse extends LoginResponse {

    protected UserResponse(JSONObject json) {
        super(json);
    }

    public static UserResponse fromJson(JSONObject json) {
        return new UserResponse(json);
    }
}
