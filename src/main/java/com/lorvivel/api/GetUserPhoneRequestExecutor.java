/*
 * Requests the user's phone data through UserPhoneRequest and reports to UserPhoneCallbacks. It
 * gives code 3 at once with no network, code 2 on a server error, or the response cast to
 * UserPhone. No data sync is started first.
 */
package com.lorvivel.api;

import android.content.Context;
import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.resources.user.UserPhone;
import com.lorvivel.resources.user.UserPhoneCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;

public class GetUserPhoneRequestExecutor {

    private Context context;

    public GetUserPhoneRequestExecutor(Context context){
        this.context = context;
    }

    /**
     * callbacks must be non-null, because every path calls it without a check.
     */
    public void getUserPhone(String appUid, final UserPhoneCallbacks callbacks) {
        if(!NetworkUtils.isNetworkAvailable(context)){
            callbacks.onFailure(new Bundle(), 3);
            return;
        }

        UserPhoneRequest phoneRequest;
        phoneRequest = new UserPhoneRequest(new ApiRequestContext(context, appUid, ServerConfig.getApiServer(context), 0, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData response, Object ref) {
                Logger.log(context, Logger.Level.INFO,
                        Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "GetUserPhoneRequestExecutor",
                        "getUserPhone()", "SUCCESS");
                // The cast assumes UserPhoneRequest yields UserPhone.
                UserPhone event = (UserPhone) response;
                callbacks.onSuccess(event);
            }

            @Override
            public void onResultError(String errorMessage, Object ref) {
                Logger.log(context, Logger.Level.ERROR,
                        Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "GetUserPhoneRequestExecutor",
                        "getUserPhone()", "FAILED: " + errorMessage);
                // Only the log keeps the server's message.
                callbacks.onFailure(new Bundle(), 2);
            }
        }));
        phoneRequest.send();
    }
}
