package com.lorvivel.resources.user;

import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

/**
 * The user's phone, as the server sent it (getResponse).
 */
public class UserPhone extends JsonResponseData {

    public UserPhone(JSONObject response) {
        super(response);
    }
}
