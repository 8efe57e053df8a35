package com.lorvivel.resources.authentication;

import com.lorvivel.android.authentication.BaseAuthenticateCallBack;

/**
 * Result of a phone authentication. onFailure gets the SDK's error code.
 */
public interface AuthenticateCallback extends BaseAuthenticateCallBack {

    void onSuccess(AuthenticateData data);

    void onFailure(int errorCode);
}
