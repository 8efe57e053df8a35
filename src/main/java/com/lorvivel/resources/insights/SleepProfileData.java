package com.lorvivel.resources.insights;

import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

/**
 * The user's sleep profile, as the server sent it (getResponse).
 */
public class SleepProfileData extends JsonResponseData {

    public SleepProfileData(JSONObject response) {
        super(response);
    }
}
