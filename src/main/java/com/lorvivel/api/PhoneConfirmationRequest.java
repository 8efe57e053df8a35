/*
 * Posts PhoneConfirmationData as a JSON body to the v1 phone confirmation path, with the user's
 * uid substituted for %s. Replies go to AuthenticationResponseListener and errors to
 * FieldErrorListener, both reporting to the endpoint callback with its payload.
 */
package com.lorvivel.api;

public class PhoneConfirmationRequest extends ApiRequest<PhoneConfirmationData> {
    private PhoneConfirmationData params;

    public PhoneConfirmationRequest(ApiRequestContext endpoint, PhoneConfirmationData params, String userUid) {
        super(endpoint.forPath(String.format("api/v1/users/%s/phone_confirmations", userUid)));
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
