/*
 * Fetches the subscription list with a page size of 100 in the query. Besides the callback and
 * payload, SubscriptionsListener receives endpoint.tokenKey, the same key getAuthToken uses to
 * pick the token that becomes the cache key.
 */
package com.lorvivel.api;

/**
 * Request to retrieve a user's subscriptions.
 */
public class SubscriptionsListRequest extends AuthenticatedRequest {
    private String cursor;

    public SubscriptionsListRequest(ApiRequestContext endpoint, String cursor) {
        super(endpoint.forPath("v1/subscriptions?pageSize=100"));
        this.cursor = cursor;
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload)
                .setCacheKey(getAuthToken())
                .setSuccessListener(new SubscriptionsListener(endpoint.callback, endpoint.payload, endpoint.tokenKey))
                .setErrorListener(new BaseErrorListener(endpoint.callback, endpoint.payload));
        return builder.build();
    }
}
