/*
 * Fetches an application's public info, whose permissions PermissionsListener parses. Caching is
 * turned off, and no cache key or auth token is set, although the class inherits the token lookup.
 */
package com.lorvivel.api;

/**
 * Public application info request.
 */
public class PublicApplicationRequest extends AuthenticatedRequest {
    public PublicApplicationRequest(ApiRequestContext endpoint, String appId) {
        super(endpoint.forPath("api/applications/" + appId + "/public"));
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setSuccessListener(new PermissionsListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new BaseErrorListener(endpoint.callback, endpoint.payload)).setPayload(endpoint.payload)
                .setShouldCache(false)
                .setTag(param);
        return builder.build();
    }
}
