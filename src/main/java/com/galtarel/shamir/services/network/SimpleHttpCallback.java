/*
 * Adapts the HttpCallback hooks to an OnRequestManagerResponseListener: success results, error
 * codes and invalid-token signals are each passed straight to the matching listener method.
 */
package com.galtarel.shamir.services.network;

import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;

class SimpleHttpCallback<T> extends HttpCallback<T> {
    private final OnRequestManagerResponseListener<T> mResponseListener;

    SimpleHttpCallback(OnRequestManagerResponseListener<T> responseListener) {
        mResponseListener = responseListener;
    }

    @Override
    void internalOnResponse(T result) {
        // A null listener is allowed; every hook then returns without doing anything, so the
        // outcome is dropped.
        if (mResponseListener != null) {
            mResponseListener.onRequestSucceed(result);
        }
    }

    @Override
    void internalOnError(String errorCode) {
        if (mResponseListener != null) {
            mResponseListener.onRequestFailed(errorCode);
        }
    }

    @Override
    void onInvalidToken() {
        if (mResponseListener != null) {
            mResponseListener.onInvalidToken();
        }
    }
}
