package com.lorvivel.api;

import com.lorvivel.networkproxy.data.response.AuthResponse;
import com.lorvivel.standalonesdk.util.SDKUtils;

/**
 * Parses authorization responses from the response's string form. Any status other than "failure"
 * counts as success, and the comparison ignores case.
 */
public class AuthorizeListener extends BaseListener {

    /**
     * @param callback Callback to use on response arrival.
     * @param tag      Nullable tag to be wrapped in callback, upon success/failure.
     */
    public AuthorizeListener(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    public void onResponse(Object response) {
        AuthResponse authResponse = AuthResponse.parse(response.toString());
        if (authResponse == null) {
            notifyError(String.format(SDKUtils.errorCodeToString(12), AuthResponse.class.getName()));
            return;
        }
        if ("failure".equalsIgnoreCase(authResponse.status)) {
            // Reports the first error's description together with the original request tag.
            notifyError(authResponse.errors.get(0).getDescription());
        } else {
            notifySuccess(authResponse);
        }
    }
}
