package com.lorvivel.api;

import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Reads one subscription.
 */
public class SubscriptionListener extends BaseListener {
    public SubscriptionListener(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    protected BaseResponseData parse(Object response) {
        return new AppSubscription((JSONObject) response);
    }
}
