/*
 * Requests the profile's daily summary for one date. The date is URL-encoded into the query so
 * that spaces or '&' cannot split the query string. The auth token is the cache key, and
 * DailySummaryListener parses the reply.
 */
package com.lorvivel.api;

/**
 * Daily summary triggered events request.
 */
public class DailySummaryRequest extends AuthenticatedRequest {
    public DailySummaryRequest(ApiRequestContext endpoint, String date) {
        super(endpoint.forPath("v1/users/profile/daily_summary?date=" + urlEncode(date)));
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload)
                .setCacheKey(getAuthToken()).setSuccessListener(new DailySummaryListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new BaseErrorListener(endpoint.callback, endpoint.payload));
        return builder.build();
    }
}
