package com.galtarel.shamir.services.network.interfaces;

/**
 * Outcome of one RequestsManager call: the result, a failure message to show, or a token that the
 * server rejected and could not be refreshed.
 */
public interface OnRequestManagerResponseListener<T> {

    void onRequestSucceed(T responseObject);

    void onRequestFailed(String failedReason);

    void onInvalidToken();
}
