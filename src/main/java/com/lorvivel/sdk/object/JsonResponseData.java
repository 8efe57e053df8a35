/*
 * Keeps the JSON object itself as the response and reads status_code, which is 0 rather than 9001
 * when the key is missing.
 */
package com.lorvivel.sdk.object;

import org.json.JSONObject;

public class JsonResponseData extends BaseResponseData<JSONObject> {

    public JsonResponseData(JSONObject response) {
        super(response);
    }

    @Override
    protected void parseResponse(JSONObject response) {
        status_code = response.optInt(STATUS_CODE);
        mResponse = response;
    }

}
