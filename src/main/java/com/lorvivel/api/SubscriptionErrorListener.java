package com.lorvivel.api;

import com.android.volley.VolleyError;

import java.net.HttpURLConnection;

/**
 * Reports a conflict, an identifier that already has a subscription, with the given message.
 */
public class SubscriptionErrorListener extends FieldErrorListener {
    private String existsMessage;

    public SubscriptionErrorListener(AuthResultCallback listener, Object tag, String existsMessage) {
        super(listener, tag);
        this.existsMessage = existsMessage;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT) {
            if (callback != null)
                callback.onResultError(existsMessage, requestTag);
            return;
        }
        super.onErrorResponse(error);
    }
}
