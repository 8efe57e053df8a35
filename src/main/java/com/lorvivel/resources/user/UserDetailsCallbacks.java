package com.lorvivel.resources.user;

import android.os.Bundle;

/**
 * Result of the user details request, or the SDK's error code.
 */
public interface UserDetailsCallbacks {

    void onSuccess(UserDetails data);

    void onFailure(Bundle errorDetails, int errorCode);
}
