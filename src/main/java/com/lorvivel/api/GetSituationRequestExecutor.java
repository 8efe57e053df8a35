/*
 * Sends a SituationsRequest for a SituationQuery and forwards the result to SituationCallbacks as
 * SituationData or as failure code 2. With no network it reports code 3 at once and sends nothing.
 * Otherwise it starts a data sync with the server before the request is built.
 */
package com.lorvivel.api;

import android.content.Context;
import android.os.Bundle;

import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.situation.SituationData;
import com.lorvivel.sdk.object.BaseResponseData;

public class GetSituationRequestExecutor {
    private Context context;

    public GetSituationRequestExecutor(Context context){
        this.context = context;
    }

    /**
     * query is passed to SituationsRequest unchanged. callbacks must be non-null when offline,
     * because that branch calls it directly.
     */
    public void getSituation(SituationQuery query, String appUid, final SituationCallbacks callbacks) {
        if(!NetworkUtils.isNetworkAvailable(context)){
            callbacks.onFailure(new Bundle(), 3);
            return;
        }

        // The request is sent without waiting for this sync to finish.
        DataCollectionUtils.syncWithServer(context,true, SyncSource.ApiServices,null);

        SituationsRequest eventRequest;
        eventRequest = new SituationsRequest(new ApiRequestContext(context, appUid, ServerConfig.getApiServer(context), 0, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData response, Object ref) {
                Logger.log(context, Logger.Level.INFO,
                        Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "GetSituationRequestExecutor",
                        "getSituation()", "SUCCESS");
                // With a null callbacks, a successful result is only logged.
                if (callbacks != null){
                    SituationData event = (SituationData) response;
                    callbacks.onSuccess(event);
                }
            }

            @Override
            public void onResultError(String errorMessage, Object ref) {
                Logger.log(context, Logger.Level.ERROR,
                        Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "GetSituationRequestExecutor",
                        "getSituation()", "FAILED: " + errorMessage);
                // The server's error message goes only to the log; callers see code 2.
                if (callbacks != null)callbacks.onFailure(new Bundle(), 2);
            }
        }), query);
        eventRequest.send();
    }
}
