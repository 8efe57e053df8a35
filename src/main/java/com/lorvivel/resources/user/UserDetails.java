package com.lorvivel.resources.user;

import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

/**
 * The user's profile, as the server sent it (getResponse).
 */
public class UserDetails extends JsonResponseData {

    public UserDetails(JSONObject response) {
        super(response);
    }
}
