/*
 * Posts PhoneIdentity params as a JSON body to the v1 authentications path.
 * AuthenticationResponseListener handles replies and FieldErrorListener handles errors, each given
 * the endpoint callback and payload. The default toJson calls params.toJson(), so null params fail
 * when the request is built.
 */
package com.lorvivel.api;

/**
 * V1 Authentication request.
 */
public class AuthenticationsRequest extends ApiRequest<PhoneIdentity> {
    private PhoneIdentity params;

    public AuthenticationsRequest(ApiRequestContext endpoint, PhoneIdentity params) {
        super(endpoint.forPath("api/v1/authentications"));
        this.params = params;
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload).setBody(toJson(params))
                .setSuccessListener(new AuthenticationResponseListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new FieldErrorListener(endpoint.callback, endpoint.payload));
        return builder.build();
    }
}
