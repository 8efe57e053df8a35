/*
 * Fetches the user's phone data and parses it with PhoneParser.
 */
package com.lorvivel.api;

public class UserPhoneRequest extends AuthenticatedRequest {

    public UserPhoneRequest(ApiRequestContext context) {
        super (context.forPath ("v1/users/@bearer/phone"));
    }

    @Override
    protected NetworkRequest buildRequest (Object tag) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder (endpoint.url, endpoint.method);
        builder
                .setTag(tag)
                .setSyncSource(endpoint.syncSource)
                .setCacheKey(getAuthToken())
                .setSuccessListener (new PhoneParser(endpoint.callback, endpoint.syncSource))
                .setErrorListener (new BaseErrorListener(endpoint.callback, endpoint.syncSource));

        return builder.build();
    }
}
