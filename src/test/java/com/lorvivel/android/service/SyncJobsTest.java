package com.lorvivel.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.location.Location;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkBackend;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.JobWork;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonObject;
import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.android.database.BluetoothDetectedDevicesTableHandler;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.database.RecognitionTableHandler;
import com.lorvivel.api.ActivityRecord;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The periodic jobs that the coordinator schedules: the data sync job sends the data channels and
 * the Bluetooth scans, the secondary sync job the device states it logs first; each table keeps
 * nothing that was sent, and the job ends.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class SyncJobsTest extends WithSdkBackend {

    @Before
    public void coordinated() throws Exception {
        LocationsLoggingTableHandler.getInstance().clearAll(context);
        RecognitionTableHandler.getInstance().clearAll(context);
        BluetoothDetectedDevicesTableHandler.getInstance().clearAll(context);
        DeviceStateTableHandler.getInstance().clearAll(context);
        CoordinatorService.startCoordination(context);
        JobWork.runWork(context);
    }

    @Test
    public void theDataSyncJobSendsTheChannelsAndBluetoothScans() throws Exception {
        Location location = new Location("fused");
        location.setLatitude(32.08);
        location.setLongitude(34.78);
        location.setTime(System.currentTimeMillis());
        LocationsLoggingTableHandler.getInstance().insert(context, location, LocationsLoggingTableHandler.LocationSource.continuous);
        RecognitionTableHandler.getInstance().insert(context, ActivityRecord.create(context, DetectedActivity.WALKING, 75));
        BluetoothDetectedDevicesTableHandler.getInstance().insert(context, System.currentTimeMillis(), -60,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));

        JobService job = JobWork.runJob(context, 802160642);

        Waiting.until("the job's end", () -> shadowOf(job).getIsJobFinished());
        JsonObject channels = backend.received("api/logging/channels").get(0);
        assertEquals(1, channels.getAsJsonArray("location").size());
        assertEquals("walking", channels.getAsJsonArray("activity").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(1, backend.received("api/logging/bluetooth").get(0).getAsJsonArray("items").size());
        assertNull(LocationsLoggingTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined));
        assertNull(RecognitionTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined));
        assertNull(BluetoothDetectedDevicesTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined));
    }

    @Test
    public void theSecondarySyncJobLogsAndSendsTheDeviceStates() throws Exception {
        JobService job = JobWork.runJob(context, 802160645);

        Waiting.until("the job's end", () -> shadowOf(job).getIsJobFinished());
        boolean wifiState = false;
        for (Object item : backend.received("api/logging/device_state").get(0).getAsJsonArray("items"))
            wifiState |= "wifi".equals(((JsonObject) item).get("stateName").getAsString());
        assertTrue(wifiState);
        assertNull(DeviceStateTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined));
    }
}
