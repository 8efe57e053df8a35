package com.lorvivel.api;

import com.lorvivel.resources.insights.SleepProfileData;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Reads the sleep profile of the user.
 */
public class SleepParser extends BaseListener {
    public SleepParser(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    protected BaseResponseData parse(Object response) {
        return new SleepProfileData((JSONObject) response);
    }
}
