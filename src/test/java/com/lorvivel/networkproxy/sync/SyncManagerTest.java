package com.lorvivel.networkproxy.sync;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkBackend;
import com.galtarel.shamir.Waiting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.database.MiscEventTable;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.networkproxy.sync.tasks.SyncRequest;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A sync type run through SyncManager and SyncTaskFactory: the device states go to the stand-in
 * backend and leave the table; what is not sent stays.
 */
@RunWith(AppTestRunner.class)
public class SyncManagerTest extends WithSdkBackend {

    @Before
    public void noDeviceStates() {
        DeviceStateTableHandler.getInstance().clearAll(context);
    }

    @Test
    public void deviceStatesAreUploadedThenCleared() {
        DeviceStateTableHandler.getInstance().insert(context, DeviceStateTableHandler.buildValues("wifi", "on", "onChange"));
        DeviceStateTableHandler.getInstance().insert(context, DeviceStateTableHandler.buildValues("bluetooth", "off", "onChange"));

        syncAndWait(true);

        JsonArray items = backend.received("api/logging/device_state").get(0).getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals("wifi", items.get(0).getAsJsonObject().get("stateName").getAsString());
        assertNull(DeviceStateTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined));

        // Synced just now: an unforced sync is not due, so a new state waits.
        DeviceStateTableHandler.getInstance().insert(context, DeviceStateTableHandler.buildValues("wifi", "off", "onChange"));
        syncAndWait(false);
        assertEquals(1, backend.received("api/logging/device_state").size());
    }

    @Test
    public void nothingIsSentBeforeSignInAndNothingIsLostWhenTheServerFails() {
        DeviceStateTableHandler.getInstance().insert(context, DeviceStateTableHandler.buildValues("wifi", "on", "onChange"));
        SdkPreferences.getInstance(context).setAccessToken(null);
        syncAndWait(true);
        assertTrue(backend.received("api/logging/device_state").isEmpty());

        SdkPreferences.getInstance(context).setAccessToken("sdk-token");
        backend.stop();
        syncAndWait(true);
        assertNotNull(DeviceStateTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined));
    }

    @Test
    public void sensorReadingsThatCannotBeReadEndTheSyncAndLeaveTheNextOneToRun() {
        ContentValues reading = new ContentValues();
        reading.put("event_collection", "pressure");
        reading.put("event_value", "1013.2 hPa");
        DatabaseHandler.getInstance(context).insert(MiscEventTable.TABLE_NAME, reading);

        syncAndWait(true, SyncType.SENSORS);
        syncAndWait(true, SyncType.SENSORS);
        assertTrue(backend.received("api/logging/sensors").isEmpty());
    }

    private void syncAndWait(boolean force) {
        syncAndWait(force, SyncType.DEVICE_STATE);
    }

    /**
     * Volley answers on the main looper, so it runs until the request's callback is told.
     */
    private void syncAndWait(boolean force, SyncType type) {
        final boolean[] done = new boolean[1];
        SyncManager.getInstance().sync(context, SyncSource.ServiceCommandSync, new SyncRequest(force, new SyncBundleCallback() {
            @Override
            public void onSyncBundleComplete(UUID bundleId) {
                done[0] = true;
            }
        }, type));
        Waiting.until("the sync's end", () -> done[0]);
    }
}
