package com.lorvivel.resources.user;

import android.os.Bundle;

/**
 * Result of the user phone request, or the SDK's error code.
 */
public interface UserPhoneCallbacks {

    void onSuccess(UserPhone data);

    void onFailure(Bundle errorDetails, int errorCode);
}
