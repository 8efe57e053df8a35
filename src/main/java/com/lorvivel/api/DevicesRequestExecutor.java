/*
 * Fetches the device list for an app through DevicesRequest and reports the outcome to a
 * DevicesRequestCallback. With no network it fails at once with code 3 and sends nothing. A server
 * error becomes code 2, and on success the response is handed over cast to DevicesResponseData.
 */
package com.lorvivel.api;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.resources.device.DevicesRequestCallback;
import com.lorvivel.resources.device.DevicesResponseData;
import com.lorvivel.sdk.object.BaseResponseData;

public class DevicesRequestExecutor {

    /**
     * callback must be non-null, since every path calls it without a check. When the network is
     * up, the result arrives later through the AuthResultCallback, not when this method returns.
     */
    public void execute(final Context context, String appUid, final DevicesRequestCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onFailure(3);
            return;
        }

        DevicesRequest devicesRequest = new DevicesRequest(new ApiRequestContext(context, appUid, ServerConfig.getApiServer(context), 0, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData response, Object ref) {
                Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "DevicesRequestExecutor", "executeDevicesRequest()", "SUCCESS");
                // The cast assumes DevicesRequest produces DevicesResponseData; any other type
                // would throw ClassCastException here.
                DevicesResponseData devicesResponse = (DevicesResponseData) response;
                callback.onSuccess(devicesResponse);
            }

            @Override
            public void onResultError(String errorMessage, Object ref) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "DevicesRequestExecutor", "executeDevicesRequest()", "FAILED: " + errorMessage);
                callback.onFailure(2);
            }
        }));
        devicesRequest.send();
    }
}
