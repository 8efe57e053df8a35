package com.lorvivel.api;

public class UserProfileRequest extends AuthenticatedRequest {

    public UserProfileRequest (ApiRequestContext context) {
        super (context.withPath("v1/users/@bearer"));
    }

    @Override
    protected NetworkRequest buildRequest (Object tag) {
        NetworkRequest.Builder2 builder = new NetworkRequest.Builder2 (requestContext.url, requestContext.method);
        builder.setTag(tag)
                .setSyncSource(requestContext.syncSource)
                .setCacheKey(getAuthToken())
                .setSuccessListener(new UserProfileParser(requestContext.callback, requestContext.syncSource))
                .setErrorListener(new BaseErrorListener(requestContext.callback, requestContext.syncSource));

        return builder.build();
    }
}
