/*
 * Posts SilentTokensData to the v1.1 silent tokens path. BaseListener reports success only for
 * status 200, 201 or 204, and SilentUserParser handles errors. The zero-timeout, -1-retry policy
 * means Volley never resends it.
 */
package com.lorvivel.api;

import com.android.volley.DefaultRetryPolicy;

public class SilentTokensRequest extends ApiRequest<SilentTokensData> {

    private SilentTokensData params;

    public SilentTokensRequest(ApiRequestContext endpoint, SilentTokensData params) {
        super(endpoint.forPath("api/v1.1/users/silent/tokens"));
        this.params = params;
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload).setBody(toJson(params))
                .setSuccessListener(new BaseListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new SilentUserParser(endpoint.callback, endpoint.payload))
                .setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        return builder.build();
    }
}
