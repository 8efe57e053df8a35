package com.lorvivel.api;

import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.standalonesdk.R;

/**
 * Request to create a subscription.
 */
public class SubscriptionCreateRequest extends AuthenticatedRequest {
    private final SubscriptionRequest subscription;

    public SubscriptionCreateRequest(ApiRequestContext endpoint, SubscriptionRequest subscription) {
        super(endpoint.forPath("v1/subscriptions"));
        this.subscription = subscription;
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        // The body comes from subscription.toJson() directly, because toJson(JsonSerializable) is final
        // and returns null here. The error listener gets the resource text for an existing
        // identifier.
        builder.setTag(param).setPayload(endpoint.payload)
                .setCacheKey(getAuthToken()).setBody(subscription.toJson())
                .setSuccessListener(new SubscriptionListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new SubscriptionErrorListener(endpoint.callback, endpoint.payload, endpoint.context.getString(R.string.lorvivel_sdk_subscriptions_identifier_exists)));
        return builder.build();
    }
}
