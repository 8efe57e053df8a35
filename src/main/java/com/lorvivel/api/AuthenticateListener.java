package com.lorvivel.api;

import com.lorvivel.networkproxy.data.response.AuthResponse;
import com.lorvivel.standalonesdk.util.SDKUtils;

/**
 * Parses authentication responses. Any status other than "failure" counts as success, and the
 * comparison ignores case.
 */
public class AuthenticateListener extends BaseListener {

    /**
     * @param callback Callback to use on response arrival.
     * @param tag      Nullable tag to be wrapped in callback, upon success/failure.
     */
    public AuthenticateListener(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    public void onResponse(Object response) {
        AuthResponse authResponse = AuthResponse.parse(response);
        if (authResponse == null) {
            notifyError(String.format(SDKUtils.errorCodeToString(12), AuthResponse.class.getName()));
            return;
        }
        if ("failure".equalsIgnoreCase(authResponse.status)) {
            // Reports only the first error, and sends its details in place of the request tag.
            notifyErrorWithTag(authResponse.errors.get(0).getDescription(), authResponse.errors.get(0).details);
        } else {
            notifySuccess(authResponse);
        }
    }
}
