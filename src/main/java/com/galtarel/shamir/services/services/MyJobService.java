package com.galtarel.shamir.services.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    /**
     * Each run starts LorvivelDataUploadingIntentService with a fixed "Still Alive" event, the stored
     * user id and the current time.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Intent service = new Intent(getApplicationContext(), LorvivelDataUploadingIntentService.class);
        service.putExtra("lorvivelEventName", "Still Alive");
        service.putExtra("lorvivelEventId", "1987");
        service.putExtra("lorvivelUserId", SecurePreferences.getInstance().getUserId());
        service.putExtra("lorvivelTimeStamp", System.currentTimeMillis());
        startService(service);
        // Returning true tells the scheduler the work is still running until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.Log("");
        // Returning false asks the scheduler not to retry the job after it is stopped.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
