/*
 * Requests the summary for one day. After a network check it starts a sync of locally collected
 * data, formats the day as yyyy-MM-dd and sends a DailySummaryRequest, whose result reaches
 * DailySummaryCallbacks as DailySummaryData or as failure code 2. With no network it reports code
 * 3 immediately and sends nothing.
 */
package com.lorvivel.api;

import android.content.Context;
import android.os.Bundle;

import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.TimeUtils;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.DailySummaryData;
import com.lorvivel.sdk.object.BaseResponseData;

public class GetDailySummaryRequestExecutor {
    private Context context;

    public GetDailySummaryRequestExecutor(Context context){
        this.context = context;
    }

    /**
     * callbacks must be non-null when the network is down, because that branch calls it directly;
     * the asynchronous handlers skip a null one.
     */
    public void getDailySummary(String appUid, long date, final DailySummaryCallbacks callbacks) {
        if(!NetworkUtils.isNetworkAvailable(context)){
            callbacks.onFailure(new Bundle(), 3);
            return;
        }

        // The sync is only started: the request is sent right after it, and nothing here waits for
        // the sync to finish.
        DataCollectionUtils.syncWithServer(context,true, SyncSource.ApiServices,null);
        // The time of day is dropped, so two date values that formatTime places on the same day
        // produce the same request.
        final String dayDate = TimeUtils.formatTime(date,"yyyy-MM-dd");

        DailySummaryRequest dailySummaryRequest;
        dailySummaryRequest = new DailySummaryRequest(new ApiRequestContext(context, appUid, ServerConfig.getApiServer(context), 0, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData response, Object ref) {
                Logger.log(context, Logger.Level.INFO,
                        Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "GetDailySummaryRequestExecutor",
                        "getDailySummary()", "SUCCESS");
                if (callbacks != null){
                    DailySummaryData event = (DailySummaryData) response;
                    callbacks.onSuccess(event);
                }
            }

            @Override
            public void onResultError(String errorMessage, Object ref) {
                Logger.log(context, Logger.Level.ERROR,
                        Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "GetDailySummaryRequestExecutor",
                        "getDailySummary()", "FAILED: " + errorMessage);
                // The Bundle passed on failure is empty, so only the code carries information.
                if (callbacks != null)callbacks.onFailure(new Bundle(), 2);
            }
        }), dayDate);
        dailySummaryRequest.send();
    }
}
