/*
 * Posts AuthRequest params as a JSON body to the OAuth authorize path. AuthorizeListener turns the
 * reply into an AuthResponse or an error, and BaseErrorListener handles errors. Unlike the
 * authenticate request, it keeps the builder's default retry policy.
 */
package com.lorvivel.api;

/**
 * Basic user authentication/controller request.
 */
public class AuthorizeRequest extends ApiRequest<AuthRequest> {

    private AuthRequest params;

    public AuthorizeRequest(ApiRequestContext endpoint, AuthRequest params) {
        super(endpoint.forPath("api/v1/oauth/authorize"));
        this.params = params;
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload).setBody(toJson(params))
                .setSuccessListener(new AuthorizeListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new BaseErrorListener(endpoint.callback, endpoint.payload));
        return builder.build();
    }
}
