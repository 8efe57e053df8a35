package com.lorvivel.resources.authentication;

import com.lorvivel.android.authentication.BaseAuthenticateCallBack;

/**
 * Result of an anonymous authentication request. onFailure gets the SDK's error code.
 */
public interface AnonymousAuthenticateCallBack extends BaseAuthenticateCallBack {

    void onSuccess(AnonymousAuthenticateData data);

    void onFailure(int errorCode);
}
