package com.lorvivel.api;

import com.lorvivel.resources.insights.DailySummaryData;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Reads the daily summary of the user.
 */
public class DailySummaryListener extends BaseListener {
    public DailySummaryListener(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    protected BaseResponseData parse(Object response) {
        return new DailySummaryData((JSONObject) response);
    }
}
