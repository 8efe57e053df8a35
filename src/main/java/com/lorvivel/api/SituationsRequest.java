package com.lorvivel.api;

public class SituationsRequest extends AuthenticatedRequest {

    public SituationsRequest (ApiRequestContext context, SituationQuery query) {
        // The contextual parameter is added only when true. For example, timestamp 1500 gives
        // situations?timestamp=1500&contextual=true. The timestamp is concatenated without URL
        // encoding.
        super(context.withPath("v1/users/@bearer/situations?timestamp=" + query.timestamp
                + (query.contextual ? "&contextual=true" : "")));
    }

    @Override
    protected NetworkRequest buildRequest (Object tag) {
        NetworkRequest.Builder2 builder = new NetworkRequest.Builder2 (requestContext.url, requestContext.method);
        builder
                .setTag(tag)
                .setSyncSource(requestContext.syncSource)
                .setCacheKey(getAuthToken())
                .setSuccessListener (new SituationsParser(requestContext.callback, requestContext.syncSource))
                .setErrorListener (new BaseErrorListener(requestContext.callback, requestContext.syncSource));

        return builder.build();
    }
}
