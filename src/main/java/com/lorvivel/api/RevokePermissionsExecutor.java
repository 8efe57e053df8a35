/*
 * The executor keeps only a Context. Each revokePermissions call builds a new ApiRequestContext
 * for the app id and API server, wraps it in an AccessTokensRequest and sends it. Both callback
 * paths write to Logcat and to Logger before passing the result on.
 */
package com.lorvivel.api;

import android.content.Context;
import android.util.Log;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

/**
 * Sends the revoke request through AccessTokensRequest and reports the outcome to ResultCallback
 * as a single boolean.
 */
public class RevokePermissionsExecutor {
    private Context context;

    public RevokePermissionsExecutor(Context context) {
        this.context = context;
    }

    public void revokePermissions(String appId, final ResultCallback callback) {
        ApiRequestContext apiRequestContext = new ApiRequestContext(context,
                appId, ServerConfig.getApiServer(context), 3, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData baseResponseData, Object additionalData) {
                Log.i(getClass().getSimpleName(), "Successfully revoked permissions");

                Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "RevokePermissionsRequestExecutor", "revokePermissions()", "SUCCESS" );

                // callback is not checked for null, so the caller must pass a non-null
                // ResultCallback or this call throws when the result arrives.
                callback.onResult(true);
            }

            @Override
            public void onResultError(String errorDescription, Object additionalData) {
                // The error text reaches only Logger, not Logcat or the caller, which gets just
                // false.
                Log.e(getClass().getSimpleName(), "There was an error revoking permissions");

                Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "RevokePermissionsRequestExecutor", "revokePermissions()", "FAILED: " + errorDescription );

                callback.onResult(false);
            }
        });
        AccessTokensRequest request = new AccessTokensRequest(apiRequestContext);
        request.send();
    }
}
