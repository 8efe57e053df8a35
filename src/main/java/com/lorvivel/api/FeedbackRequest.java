/*
 * Sends feedback on one event to its feedbacks path as a JSON body holding a timestamp and a
 * feedback word. The two-argument constructor sends "ack"; the three-argument one sends "approved"
 * or "rejected".
 */
package com.lorvivel.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the raw ApiRequest type, so the body is built in the constructors and toJson is not used.
 */
public class FeedbackRequest extends ApiRequest {

    private JSONObject body = new JSONObject();

    public FeedbackRequest(ApiRequestContext endpoint, String eventId) {
        super(endpoint.forPath("api/events/" + eventId + "/feedbacks"));
        try {
            // Unix time in whole seconds, taken when this object is created, not when it is sent.
            // For example, 1700000000999 ms becomes 1700000000, and every send of the same object
            // repeats that value.
            body.put("timestamp", System.currentTimeMillis() / 1000);
            body.put("feedback", "ack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public FeedbackRequest(ApiRequestContext endpoint, String eventId, boolean isApproved) {
        super(endpoint.forPath("api/events/" + eventId + "/feedbacks"));
        try {
            body.put("timestamp", System.currentTimeMillis() / 1000);
            body.put("feedback", isApproved ? "approved" : "rejected");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected NetworkRequest buildRequest(Object param) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(endpoint.method, endpoint.url);
        builder.setTag(param).setPayload(endpoint.payload).setBody(body)
                .setSuccessListener(new BaseListener(endpoint.callback, endpoint.payload))
                .setErrorListener(new BaseErrorListener(endpoint.callback, endpoint.payload));
        return builder.build();
    }
}
