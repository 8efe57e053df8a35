package com.galtarel.shamir.services.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.galtarel.shamir.AppTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The still-alive job hands its event to the uploading service.
 */
@RunWith(AppTestRunner.class)
public class MyJobServiceTest {

    @Test
    public void theJobStartsTheUploadingServiceWithTheStillAliveEvent() {
        JobParameters params = new JobParameters(null, null, 1, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null);
        assertTrue(Robolectric.buildService(MyJobService.class).create().get().onStartJob(params));

        // The last service started; the Facebook SDK's start asked Play services for the ad id before.
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        Intent upload = started.get(started.size() - 1);
        assertEquals(LorvivelDataUploadingIntentService.class.getName(), upload.getComponent().getClassName());
        assertEquals("Still Alive", upload.getStringExtra("lorvivelEventName"));
        Robolectric.buildService(LorvivelDataUploadingIntentService.class, upload).create().startCommand(0, 1);
    }
}
