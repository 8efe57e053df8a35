package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.android.utils.Logger;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobServiceManager {

    /**
     * Job id to the service running it; an entry is removed once that job is finished here.
     */
    private HashMap<Integer, JobService> jobServices = new HashMap<>();

    /**
     * Returns true only when a service is held for the job id. The entry is then removed, so a
     * second call for the same id returns false.
     */
    public boolean finishJob(JobParameters jobParameters, boolean needsReschedule){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        if (jobParameters == null)return false;
        int jobId = jobParameters.getJobId();
        JobService jobService = jobServices.get(jobId);
        if(jobService != null){
            jobService.jobFinished(jobParameters, needsReschedule);
            jobServices.remove(jobId);

            String msg = String.format("Job: %s JobId: %d", jobService.getClass().getSimpleName(), jobId);
            Logger.log(jobService, Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, JobServiceManager.class.getSimpleName(), "finishJob()", msg);
            return true;
        }else{
            return false;
        }
    }
}
