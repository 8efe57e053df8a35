package com.lorvivel.api;

import com.lorvivel.networkproxy.data.response.SubscriptionsResponse;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Reads the page of subscriptions of the app whose id is given.
 */
public class SubscriptionsListener extends BaseListener {
    private String appId;

    public SubscriptionsListener(AuthResultCallback callback, Object tag, String appId) {
        super(callback, tag);
        this.appId = appId;
    }

    @Override
    protected BaseResponseData parse(Object response) {
        return new SubscriptionsResponse(appId, (JSONObject) response);
    }
}
