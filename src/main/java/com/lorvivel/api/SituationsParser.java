package com.lorvivel.api;

import com.lorvivel.resources.situation.SituationData;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Reads the situation of the user at a time.
 */
public class SituationsParser extends BaseListener {
    public SituationsParser(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    protected BaseResponseData parse(Object response) {
        return new SituationData((JSONObject) response);
    }
}
