/*
 * Posts the AuthRequest params as a JSON body to the OAuth authenticate path. AuthenticateListener
 * parses the reply and SilentUserParser handles errors; both report to the endpoint callback with
 * its payload as the tag.
 */
package com.lorvivel.api;

import com.android.volley.DefaultRetryPolicy;

/**
 * Basic user authentication/controller request.
 */
public class AuthenticateRequest extends ApiRequest<AuthRequest> {

    private AuthRequest params;

    public AuthenticateRequest(ApiRequestContext endpoint, AuthRequest params) {
        super(endpoint.forPath("api/v1/oauth/authenticate"));
        this.params = params;
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        // Zero timeout and -1 retries: Volley's retry check fails at once, so a timed-out request
        // is never resent.
        builder.setTag(param).setPayload(endpoint.payload).setBody(toJson(params))
                .setSuccessListener(new AuthenticateListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new SilentUserParser(endpoint.callback, endpoint.payload))
                .setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        return builder.build();
    }
}
