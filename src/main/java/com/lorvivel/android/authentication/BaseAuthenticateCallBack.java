package com.lorvivel.android.authentication;

/**
 * What every authentication callback is told when the flow can't start or fails: an SDK error code.
 */
public interface BaseAuthenticateCallBack {
    void onFailure(int errorCode);
}
