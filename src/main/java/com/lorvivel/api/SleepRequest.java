package com.lorvivel.api;

public class SleepRequest extends AuthenticatedRequest {

    public SleepRequest (ApiRequestContext context, String startDate, String endDate) {
        // Both dates are URL-encoded because they are caller strings; spaces or reserved
        // characters would otherwise break the query string.
        super(context.withPath("v1/users/profile/sleep?start_date="
                + urlEncode(startDate) + "&end_date=" + urlEncode(endDate)));
    }

    @Override
    protected NetworkRequest buildRequest (Object tag) {
        NetworkRequest.Builder2 builder = new NetworkRequest.Builder2 (requestContext.url, requestContext.method);
        builder.setTag(tag)
                .setSyncSource(requestContext.syncSource)
                .setCacheKey(getAuthToken())
                .setSuccessListener (new SleepParser(requestContext.callback, requestContext.syncSource))
                .setErrorListener (new BaseErrorListener(requestContext.callback, requestContext.syncSource));

        return builder.build();
    }

}
