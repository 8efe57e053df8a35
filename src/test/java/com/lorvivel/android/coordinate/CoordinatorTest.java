package com.lorvivel.android.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.JobWork;
import com.lorvivel.android.service.DataSyncJobService;
import com.lorvivel.android.service.ScanJobService;
import com.lorvivel.android.service.SyncJobService;
import com.lorvivel.api.SdkPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The coordinator, asked for by the SDK's receiver (the activation reminder's broadcast), schedules the periodic data sync, scan and secondary sync jobs;
 * stopping it cancels them. Without a signed-in user it does nothing.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class CoordinatorTest {

    private Application context;
    private JobScheduler jobs;

    @Before
    public void signedIn() {
        context = RuntimeEnvironment.getApplication();
        jobs = context.getSystemService(JobScheduler.class);
        SdkPreferences.getInstance(context).resetPreferences();
        SdkPreferences.getInstance(context).setAccessToken("sdk-token");
    }

    @Test
    public void activationSchedulesTheSyncAndScanJobsAndStoppingCancelsThem() throws Exception {
        Device.installPlayServices();
        context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED"));
        shadowOf(Looper.getMainLooper()).idle();
        JobWork.runWork(context);

        assertEquals(DataSyncJobService.class.getName(), periodic(802160642, 1500000L));
        assertEquals(ScanJobService.class.getName(), periodic(802160641, 900000L));
        assertEquals(SyncJobService.class.getName(), periodic(802160645, 3600000L));

        CoordinatorService.stopCoordination(context);
        JobWork.runWork(context);
        assertNull(jobs.getPendingJob(802160642));
        assertNull(jobs.getPendingJob(802160641));
        assertNull(jobs.getPendingJob(802160645));
    }

    @Test
    public void nothingIsScheduledWithoutASignedInUser() throws Exception {
        SdkPreferences.getInstance(context).setAccessToken(null);
        CoordinatorService.startCoordination(context);
        JobWork.runWork(context);
        assertNull(jobs.getPendingJob(802160642));
    }

    private String periodic(int jobId, long interval) {
        JobInfo job = jobs.getPendingJob(jobId);
        assertEquals(interval, job.getIntervalMillis());
        return job.getService().getClassName();
    }
}
