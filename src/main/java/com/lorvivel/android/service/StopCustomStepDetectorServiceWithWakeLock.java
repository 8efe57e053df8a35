package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.api.LorvivelManager2;

/**
 * Stops the custom step detector by broadcast and cancels the scheduled task with this id.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StopCustomStepDetectorServiceWithWakeLock extends JobService{

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onStartJob()", null);
        // Stop CustomStepDetectorService
        sendBroadcast(new Intent("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID"));
        LorvivelManager2.getInstance().cancelTask(this, 802160640, null);
        // False means all work finished here on the main thread, so jobFinished is never called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onStopJob()", null);
        // False: the job is not rescheduled if stopped early.
        return false;
    }
}
