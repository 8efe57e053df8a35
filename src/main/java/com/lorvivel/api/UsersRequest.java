/*
 * Posts an AuthorizationBody to the v1.1 users path. UserResponseListener handles replies and
 * SilentUserParser handles errors. Like the authenticate request, it uses a zero-timeout, -1-retry
 * policy, so Volley never resends it after a failure.
 */
package com.lorvivel.api;

import com.android.volley.DefaultRetryPolicy;

/**
 * Basic user authentication/controller request.
 */
public class UsersRequest extends ApiRequest<AuthorizationBody> {

    private AuthorizationBody params;

    public UsersRequest(ApiRequestContext endpoint, AuthorizationBody params) {
        super(endpoint.forPath("api/v1.1/users"));
        this.params = params;
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload).setBody(toJson(params))
                .setSuccessListener(new UserResponseListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new SilentUserParser(endpoint.callback, endpoint.payload))
                .setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        return builder.build();
    }
}
