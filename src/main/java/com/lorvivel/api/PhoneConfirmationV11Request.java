/*
 * Posts PhoneConfirmationV11Data to the v1.1 phone confirmation path of the given user. Unlike the
 * v1 variant, replies go to UserResponseListener; errors still go to FieldErrorListener with the
 * endpoint callback and payload as the tag.
 */
package com.lorvivel.api;

public class PhoneConfirmationV11Request extends ApiRequest<PhoneConfirmationV11Data> {
    private PhoneConfirmationV11Data params;

    public PhoneConfirmationV11Request(ApiRequestContext endpoint, PhoneConfirmationV11Data params, String userUid) {
        super(endpoint.forPath(String.format("api/v1.1/users/%s/phone_confirmations", userUid)));
        this.params = params;
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload).setBody(toJson(params))
                .setSuccessListener(new UserResponseListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new FieldErrorListener(endpoint.callback, endpoint.payload));
        return builder.build();
    }
}
