/*
 * Fetches one subscription from a path built from appUid, with the current auth token as cache
 * key. SubscriptionListener parses the reply and BaseErrorListener handles errors, both reporting
 * to the endpoint callback with its payload as the tag.
 */
package com.lorvivel.api;

/**
 * Request for a single subscription.
 */
public class SubscriptionByIdRequest extends AuthenticatedRequest {
    private final String subscriptionId;

    public SubscriptionByIdRequest(ApiRequestContext endpoint, String appUid, String subscriptionId) {
        super(endpoint.forPath("v1/subscriptions/"+appUid));
        this.subscriptionId = subscriptionId;
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload)
                .setCacheKey(getAuthToken())
                .setSuccessListener(new SubscriptionListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new BaseErrorListener(endpoint.callback, endpoint.payload));
        return builder.build();
    }
}
