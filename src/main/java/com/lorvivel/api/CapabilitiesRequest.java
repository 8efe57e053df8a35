/*
 * Fetches capabilities from v1/capabilities with a fixed page size of 100 in the query string. The
 * current auth token is the cache key, and CapabilitiesListener parses the reply for the endpoint
 * callback.
 */
package com.lorvivel.api;

/**
 * Get supported events request.
 */
public class CapabilitiesRequest extends AuthenticatedRequest {
    public CapabilitiesRequest(ApiRequestContext endpoint) {
        super(endpoint.forPath("v1/capabilities?pageSize=100"));
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload)
                .setCacheKey(getAuthToken()).setSuccessListener(new CapabilitiesListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new BaseErrorListener(endpoint.callback, endpoint.payload));
        return builder.build();
    }
}
