/*
 * Runs a job that registers the step counter and, when the time stored under KEY_LAST_SCAN_DATA is
 * overdue, starts a Bluetooth LE scan and a Wi-Fi access point scan side by side. Each scanner
 * gets a Task that clears its in-progress flag and calls finishJob, which ends the job once both
 * flags are clear. A keep-alive service runs alongside the scans unless
 * NetworkUtils.isOreoAndTargetsApi26 is true, and onStopJob stops it under the same condition.
 */
package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.service.stepdetection.StepCounterHelper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.api.BluetoothScanner;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.Task;
import com.lorvivel.api.WifiScanner;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScanJobService extends JobService {
    /**
     * Each flag is true from just before its scan starts until its completion Task runs, or until
     * the scanner reports that it could not start; finishJob waits for both.
     */
    private boolean bleScanInProgress = false;
    private boolean wifiScanInProgress = false;
    /**
     * Ensures jobFinished is called at most once, even though each of the two completion Tasks
     * calls finishJob.
     */
    private boolean jobFinished = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // ScanVisibleAccessPointIntentService uses the same key and 900000 threshold, and
        // onStopJob writes the current time to this key.
        final boolean shouldScan = DataCollectionUtils.isSyncOverdue(getApplicationContext(), "KEY_LAST_SCAN_DATA", 900000L);
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onStartJob()", " shouldScan = " + shouldScan);

        StepCounterHelper.registerStepCounter(getApplicationContext());

        if (shouldScan) {
            startKeepAliveService();
            boolean bleScanStarted = startBleScan(params);
            // The BLE result is taken first so that both scans always start. Returning true keeps
            // the job open until finishJob calls jobFinished.
            return startWifiScan(params) || bleScanStarted;
        }

        // Returning false tells JobScheduler that no work is still running for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The system calls this only if it stops the job before jobFinished. The keep-alive
        // service is stopped under the same condition that started it, and the current time is
        // saved as the last scan time.
        if (!NetworkUtils.isOreoAndTargetsApi26(getApplicationContext())) {
            getApplicationContext().stopService(new Intent(getApplicationContext(), KeepAliveSyncIntentService.class));
        }
        SdkPreferences.getInstance(getApplicationContext()).putLong("KEY_LAST_SCAN_DATA", System.currentTimeMillis());
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SCAN, "ScanJobService", "onStopJob()", null);
        // False asks JobScheduler not to reschedule this run.
        return false;
    }

    private void startKeepAliveService() {
        if (!NetworkUtils.isOreoAndTargetsApi26(getApplicationContext())) {
            Intent keepAliveSyncIntentService = new Intent(getApplicationContext(), KeepAliveSyncIntentService.class);
            getApplicationContext().startService(keepAliveSyncIntentService);
        }
    }

    private boolean startBleScan(final JobParameters params) {
        bleScanInProgress = true;
        boolean isScanStarted = BluetoothScanner.getInstance().startScan(getApplicationContext(), false, new Task() {
            @Override
            public void run() {
                bleScanInProgress = false;
                finishJob(params);
            }
        });

        // A scan that failed to start never runs its Task, so its flag is cleared here to keep
        // finishJob from waiting on it.
        if (!isScanStarted) {
            bleScanInProgress = false;
        }

        return isScanStarted;
    }

    private boolean startWifiScan(final JobParameters params) {
        wifiScanInProgress = true;
        boolean isScanStarted = WifiScanner.getInstance().scan(getApplicationContext(), false, new Task() {
            @Override
            public void run() {
                wifiScanInProgress = false;
                finishJob(params);
            }
        });

        if (!isScanStarted) {
            wifiScanInProgress = false;
        }
        return isScanStarted;
    }

    // finishes the job once neither scan is still running
    private void finishJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "ScanJobService", "finishJob()", "BLE scan in process = " + bleScanInProgress + " Vissible Access Points scan in process = " + wifiScanInProgress);

        if (!bleScanInProgress && !wifiScanInProgress && !jobFinished) {
            jobFinished = true;
            // False means the finished job is not rescheduled.
            jobFinished(params, false);
        }
    }
}
