/*
 * Fetches the authenticated user's profile and parses it with UserProfileParser.
 */
package com.lorvivel.api;

public class UserProfileRequest extends AuthenticatedRequest {

    public UserProfileRequest (ApiRequestContext context) {
        super (context.forPath("v1/users/@bearer"));
    }

    @Override
    protected NetworkRequest buildRequest (Object tag) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder (endpoint.url, endpoint.method);
        // Uses the auth token as the cache key, so each user's reply is cached separately.
        builder.setTag(tag)
                .setSyncSource(endpoint.syncSource)
                .setCacheKey(getAuthToken())
                .setSuccessListener(new UserProfileParser(endpoint.callback, endpoint.syncSource))
                .setErrorListener(new BaseErrorListener(endpoint.callback, endpoint.syncSource));

        return builder.build();
    }
}
