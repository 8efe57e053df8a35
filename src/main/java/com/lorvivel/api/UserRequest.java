/*
 * Posts PhoneUserRequest params to the v1 users path as a JSON body from the default toJson.
 * AuthenticationResponseListener handles replies and FieldErrorListener handles errors, each given
 * the endpoint callback with its payload as the tag.
 */
package com.lorvivel.api;

/**
 * V1 User request.
 */
public class UserRequest extends ApiRequest<PhoneUserRequest> {
    private PhoneUserRequest params;

    public UserRequest(ApiRequestContext endpoint, PhoneUserRequest params) {
        super(endpoint.forPath("api/v1/users"));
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
