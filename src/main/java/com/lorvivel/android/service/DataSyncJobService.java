package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncBundleCallback;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.Calendar;
import java.util.UUID;

import static com.lorvivel.android.utils.Logger.Category.JOB_SERVICE;
import static com.lorvivel.android.utils.Logger.Category.SYNC_MANAGER;
import static com.lorvivel.android.utils.Logger.Level.DEBUG;
import static com.lorvivel.android.utils.Logger.Level.INFO;
import static com.lorvivel.android.utils.Logger.Type.CALLBACK;
import static com.lorvivel.android.utils.Logger.Type.SYNC;

/**
 * Job that syncs collected data with the server.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DataSyncJobService extends JobService {

    public DataSyncJobService() {
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        //context
        final Context ctx = getApplicationContext();

        //obtain sync source
        final Calendar calendar = Calendar.getInstance();
        final SyncSource syncSource = (calendar.get(Calendar.HOUR_OF_DAY) >= 23 || calendar.get(Calendar.HOUR_OF_DAY) < 2) ? SyncSource.NightSyncJob : SyncSource.DataSyncJobService;

        //sync
        DataCollectionUtils.syncWithServer(ctx, false, syncSource, new SyncBundleCallback() {
            @Override
            public void onSyncBundleComplete(UUID uuid) {
                Logger.log(DataSyncJobService.this.getApplicationContext(), INFO, SYNC_MANAGER, CALLBACK, "DataSyncJobService", "onStartJob", "onSyncBundleComplete: " + uuid.toString());
                DataSyncJobService.this.jobFinished(jobParameters, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // report here if onStartJob call had not finished
        Logger.log(getApplicationContext(), DEBUG, JOB_SERVICE, SYNC, getClass().getSimpleName(), "onStopJob()", String.format("JobId: %d source: %s ", jobParameters.getJobId(), SyncSource.DataSyncJobService));

        // Answers the question: "Should this job be retried?"
        return false;
    }
}
