package com.galtarel.shamir;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The job system's part in JobIntentService work, which Robolectric leaves off: the job scheduler
 * keeps each enqueued work item, and runWork hands them to their services' onHandleWork, in order,
 * as the system does. A test takes it with @Config(shadows = JobWork.class).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> queue = new ArrayList<>();

    /**
     * Each test starts with no work, and JobIntentService forgets the job schedulers of earlier
     * tests' applications, which it keeps per service.
     */
    @Resetter
    public static void reset() throws Exception {
        queue.clear();
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        queue.add(new Object[]{job.getService().getClassName(), work.getIntent()});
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
            @SuppressWarnings("unchecked")
            Class<? extends JobIntentService> service = (Class<? extends JobIntentService>) Class.forName((String) work[0]);
            Method onHandleWork = service.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(Robolectric.setupService(service), work[1]);
            ran.add((Intent) work[1]);
        }
        return ran;
    }
}
