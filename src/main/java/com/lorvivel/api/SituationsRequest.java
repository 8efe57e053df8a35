/*
 * Fetches the user's situations since a timestamp, optionally adding contextual=true, and uses the
 * auth token as the cache key.
 */
package com.lorvivel.api;

public class SituationsRequest extends AuthenticatedRequest {

    public SituationsRequest (ApiRequestContext context, SituationQuery query) {
        // For example, timestamp 0 with contextual set gives
        // "v1/users/@bearer/situations?timestamp=0&contextual=true".
        super(context.forPath("v1/users/@bearer/situations?timestamp=" + query.timestamp
                + (query.contextual ? "&contextual=true" : "")));
    }

    @Override
    protected NetworkRequest buildRequest (Object tag) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder (endpoint.url, endpoint.method);
        builder
                .setTag(tag)
                .setSyncSource(endpoint.syncSource)
                .setCacheKey(getAuthToken())
                .setSuccessListener (new SituationsParser(endpoint.callback, endpoint.syncSource))
                .setErrorListener (new BaseErrorListener(endpoint.callback, endpoint.syncSource));

        return builder.build();
    }
}
