/*
 * Builds a request for the v1/access_tokens path. The request carries the caller's tag and the
 * endpoint payload, and uses the current auth token as its cache key. Success and errors both go
 * to the endpoint callback, with the payload as the tag.
 */
package com.lorvivel.api;

/**
 * Request to retrieve a user's access tokens.
 */
public class AccessTokensRequest extends AuthenticatedRequest {
    public AccessTokensRequest(ApiRequestContext endpoint) {
        super(endpoint.forPath("v1/access_tokens"));
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload)
                .setCacheKey(getAuthToken()).setSuccessListener(new BaseListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new BaseErrorListener(endpoint.callback, endpoint.payload));
        return builder.build();
    }
}
