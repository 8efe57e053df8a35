package com.lorvivel.resources.situation;

import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

/**
 * The user's situation at the asked time, as the server sent it (getResponse).
 */
public class SituationData extends JsonResponseData {

    public SituationData(JSONObject response) {
        super(response);
    }
}
