package com.lorvivel.android.authentication;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.api.AuthResultCallback;
import com.lorvivel.sdk.object.BaseResponseData;

/**
 * Sends the push request again while no auth push has come; the job backs off and runs again
 * until the authentication completes, fails or expires.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PushRequestJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final AuthenticateManager manager = AuthenticateManager.getInstance();
        manager.sendPushRequest(this, params.getExtras().getString("REQUEST_CODE"), new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData result, Object payload) {
                jobFinished(params, manager.canAuthenticate());
            }

            @Override
            public void onResultError(String errorMessage, Object payload) {
                jobFinished(params, manager.canAuthenticate());
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return AuthenticateManager.getInstance().canAuthenticate();
    }
}
