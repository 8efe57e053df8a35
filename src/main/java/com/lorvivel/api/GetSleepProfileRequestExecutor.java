/*
 * Requests the sleep profile for a date range. It checks the network, starts a data sync, formats
 * both bounds as yyyy-MM-dd and sends a SleepRequest. The outcome reaches SleepProfileCallbacks as
 * SleepProfileData, as code 2 on a server error, or as code 3 at once when offline.
 */
package com.lorvivel.api;

import android.content.Context;
import android.os.Bundle;

import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.TimeUtils;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.insights.SleepProfileData;
import com.lorvivel.sdk.object.BaseResponseData;

public class GetSleepProfileRequestExecutor {
    private Context context;

    public GetSleepProfileRequestExecutor(Context context){
        this.context = context;
    }

    /**
     * fromDate and toDate are formatted independently, and nothing here checks their order.
     * callbacks must be non-null when offline, because that branch calls it directly.
     */
    public void getSleepProfile(String appUid, long fromDate, long toDate, final SleepProfileCallbacks callbacks) {
        if(!NetworkUtils.isNetworkAvailable(context)){
            callbacks.onFailure(new Bundle(), 3);
            return;
        }

        // The sync is only started; the request below is sent without waiting for it.
        DataCollectionUtils.syncWithServer(context,true, SyncSource.ApiServices,null);

        // Both bounds lose their time of day, so the request covers whole days as formatTime
        // computes them.
        final String fromFormattedDate = TimeUtils.formatTime(fromDate,"yyyy-MM-dd");
        final String toFormattedDate = TimeUtils.formatTime(toDate,"yyyy-MM-dd");

        SleepRequest sleepRequest;
        sleepRequest = new SleepRequest(new ApiRequestContext(context, appUid, ServerConfig.getApiServer(context), 0, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData response, Object ref) {
                Logger.log(context, Logger.Level.INFO,
                        Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "GetSleepProfileRequestExecutor",
                        "getSleepProfile()", "SUCCESS");
                // With a null callbacks, the result is only logged.
                if (callbacks != null){
                    SleepProfileData event = (SleepProfileData) response;
                    callbacks.onSuccess(event);
                }
            }

            @Override
            public void onResultError(String errorMessage, Object ref) {
                Logger.log(context, Logger.Level.ERROR,
                        Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "GetSleepProfileRequestExecutor",
                        "getSleepProfile()", "FAILED: " + errorMessage);
                // The server's error message reaches only the log; callers get code 2.
                if (callbacks != null)callbacks.onFailure(new Bundle(), 2);
            }
        }), fromFormattedDate,toFormattedDate);
        sleepRequest.send();
    }
}
