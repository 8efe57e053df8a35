/*
 * Fetches the user's registered devices from v1/devices with the current auth token as cache key.
 * DevicesListener and BaseErrorListener report to the endpoint callback with its payload as the
 * tag.
 */
package com.lorvivel.api;

/**
 * Request to retrieve a user's registered devices.
 */
public class DevicesRequest extends AuthenticatedRequest {
    public DevicesRequest(ApiRequestContext endpoint) {
        super(endpoint.forPath("v1/devices"));
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload)
                .setCacheKey(getAuthToken()).setSuccessListener(new DevicesListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new BaseErrorListener(endpoint.callback, endpoint.payload));
        return builder.build();
    }
}
