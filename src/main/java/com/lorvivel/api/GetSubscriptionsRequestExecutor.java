/*
 * Checks connectivity and the stored access token, then sends a SubscriptionsListRequest carrying
 * that token. The response's subscription list, or an error code, goes to the callbacks held in a
 * field. The codes are 3 for no network, 7 for a missing token and 2 for any server error. Because
 * the callbacks live in the instance, a later getSubscriptions call on the same executor redirects
 * an earlier pending result to the newer callbacks.
 */
package com.lorvivel.api;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.networkproxy.data.response.SubscriptionsResponse;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;

/**
 * Fetches the subscription list with the stored access token and reports through notifySuccess
 * and notifyError.
 */
public class GetSubscriptionsRequestExecutor {

    private GetSubscriptionsRequestCallbacks callbacks;
    private Context context;

    public GetSubscriptionsRequestExecutor(Context context) {
        this.context = context;
    }


    /**
     * Callbacks are stored before the checks so that the early exits can also report through
     * notifyError.
     */
    public void getSubscriptions(GetSubscriptionsRequestCallbacks callbacks, String appUid) {
        this.callbacks = callbacks;
        final String accessToken = SdkPreferences.getInstance(context).getAccessToken();

        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyError(3);
            return;
        }

        // TextUtils.isEmpty treats null and an empty string alike, so either gives code 7. The
        // network check above runs first, so a device that is both offline and without a token
        // gets code 3.
        if (TextUtils.isEmpty(accessToken)) {
            notifyError(7);
            return;
        }

        SubscriptionsListRequest permissionsRequest = new SubscriptionsListRequest(new ApiRequestContext(context, appUid, ServerConfig.getApiServer(context), 0, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData response, Object ref) {
                notifySuccess((SubscriptionsResponse) response);
            }

            @Override
            public void onResultError(String errorMessage, Object ref) {
                // The error message is discarded, and every server failure reports 2.
                int errorType = 2;
                notifyError(errorType);
            }
        }), accessToken);
        permissionsRequest.send();
    }

    protected void notifyError(int errorConst) {
        Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR,
                Logger.Type.CALLBACK,
                "GetSubscriptionsRequestExecutor", "notifyError()",
                "FAILED: ServerError: " + errorConst);
        try {
            // When callbacks is null, the failure is only logged.
            if (callbacks != null) {
                callbacks.onFailure(new Bundle(), errorConst);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    protected void notifySuccess(SubscriptionsResponse response) {
        Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR,
                Logger.Type.CALLBACK,
                "GetSubscriptionsRequestExecutor", "notifySuccess()",
                "SUCCESS");
        try {
            if (callbacks != null) {
                // The caller receives only the subscription list, taken from the response that was
                // cast to SubscriptionsResponse.
                callbacks.onSuccess(response.getSubscriptions());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
