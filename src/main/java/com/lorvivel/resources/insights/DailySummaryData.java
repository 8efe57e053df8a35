package com.lorvivel.resources.insights;

import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

/**
 * The user's daily summary, as the server sent it (getResponse).
 */
public class DailySummaryData extends JsonResponseData {

    public DailySummaryData(JSONObject response) {
        super(response);
    }
}
