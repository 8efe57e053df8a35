/*
 * Requests the user's sleep profile between two dates and parses it with SleepParser.
 */
package com.lorvivel.api;

public class SleepRequest extends AuthenticatedRequest {

    public SleepRequest (ApiRequestContext context, String startDate, String endDate) {
        // Both dates are URL-encoded, so separators in them cannot break the query string.
        super(context.forPath("v1/users/profile/sleep?start_date="
                + urlEncode(startDate) + "&end_date=" + urlEncode(endDate)));
    }

    @Override
    protected NetworkRequest buildRequest (Object tag) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder (endpoint.url, endpoint.method);
        builder.setTag(tag)
                .setSyncSource(endpoint.syncSource)
                .setCacheKey(getAuthToken())
                .setSuccessListener (new SleepParser(endpoint.callback, endpoint.syncSource))
                .setErrorListener (new BaseErrorListener(endpoint.callback, endpoint.syncSource));

        return builder.build();
    }

}
