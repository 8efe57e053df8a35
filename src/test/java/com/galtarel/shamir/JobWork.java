package com.galtarel.shamir;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The job system's part, which Robolectric leaves off: the job scheduler keeps each enqueued work
 * item, and runWork hands them to their services' onHandleWork, in order, as the system does for
 * JobIntentService work; runJob starts a scheduled job's JobService. A test takes it with
 * {@code @Config(shadows = JobWork.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> queue = new ArrayList<>();

    /**
     * What a new process starts with (AppTestRunner calls it before each test): no work, and
     * JobIntentService holds no job scheduler of an earlier test's application, which it keeps per
     * service.
     */
    public static void reset() throws Exception {
        queue.clear();
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        queue.add(new Object[]{job, work.getIntent()});
        return super.enqueue(job, work);
    }

    /**
     * Runs the work enqueued so far, and the work that it enqueues in turn, on the services named;
     * returns the intents that ran.
     */
    public static List<Intent> runWork(Context context) throws Exception {
        List<Intent> ran = new ArrayList<>();
        while (!queue.isEmpty()) {
            Object[] work = queue.remove(0);
            Class<? extends Service> service = serviceClass((JobInfo) work[0]);
            Method onHandleWork = service.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(Robolectric.setupService(service), work[1]);
            ran.add((Intent) work[1]);
        }
        return ran;
    }

    /**
     * Starts the JobService of a scheduled job, with the job's parameters, as the system does when
     * the job is due; returns the running service.
     */
    public static JobService runJob(Context context, int jobId) throws Exception {
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(jobId);
        JobService service = (JobService) Robolectric.setupService(serviceClass(job));
        service.onStartJob(new JobParameters(null, null, jobId, job.getExtras(), job.getTransientExtras(), null, 0,
                false, false, false, null, null, null));
        return service;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(JobInfo job) throws ClassNotFoundException {
        return (Class<? extends Service>) Class.forName(job.getService().getClassName());
    }
}
