package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.utils.DeviceStateMonitor;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.networkproxy.sync.SyncBundleCallback;
import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.networkproxy.sync.tasks.SyncRequest;

import java.util.UUID;

/**
 * Sync database Job Service
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SyncJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.SERVICE, Logger.Type.SYNC, SyncJobService.class.getSimpleName(), "onStartJob", null);
        // onStartJob runs on the main thread, so the sync and device-state logging run on a
        // separate thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                logDeviceStates();
                // Same types as SyncSecondaryCollectionsIntentService plus MONITORING.
                SyncType[] types = {SyncType.DEBUG_LOGS, SyncType.RAT_LOGS, SyncType.SENSORS, SyncType.DEVICE_STATE, SyncType.USER_NODES, SyncType.GENERAL_COMMANDS, SyncType.MONITORING};
                SyncBundleCallback syncBundleCallback = new SyncBundleCallback() {
                    @Override
                    public void onSyncBundleComplete(UUID bundleId) {
                        Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, SyncJobService.class.getSimpleName(), "onStartJob", "onSyncBundleComplete: " + bundleId);
                        // Ends the job without rescheduling once the bundle completes. If this
                        // callback never fires, the job stays open until the system stops it.
                        jobFinished(params, false);
                    }
                };
                SyncRequest syncRequest = new SyncRequest(false, syncBundleCallback, types);
                SyncManager.getInstance().sync(SyncJobService.this.getApplicationContext(), SyncSource.ScheduledSync, syncRequest);
            }
        };
        t.start();
        // True keeps the job open until jobFinished is called from the sync callback.
        return true;
    }

    /**
     * Log all device states if they have not been logged within the interval.
     */
    private void logDeviceStates() {
        // 3000000 ms is 50 minutes, so device states are logged at most about once per 50 minutes.
        boolean shouldLogDeviceState = DataCollectionUtils.isSyncOverdue(getApplicationContext(), "KEY_LOG_DEVICE_STATE", 3000000L);
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE,
                Logger.Type.SYNC, getClass().getSimpleName(), "logDeviceStates()", "should log? " + shouldLogDeviceState);
        if (shouldLogDeviceState) {
            // On Oreo with target API 26, background service starts are restricted, so states are
            // logged directly on this thread.
            if (NetworkUtils.isOreoAndTargetsApi26(this)) {
                DeviceStateMonitor.logAllDeviceStates(this);
            }else{
                Intent intent = new Intent(this, DeviceStateMonitorService.class);
                intent.setAction("com.lorvivel.LOG_ALL_DEVICE_STATES");
                startService(intent);
            }
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False: no reschedule on early stop; the sync thread is not interrupted.
        return false;
    }

}
