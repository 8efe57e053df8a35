package com.lorvivel.android.service;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkBackend;
import com.galtarel.shamir.Waiting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.google.gson.JsonArray;
import com.lorvivel.android.database.DeviceIdleTableHandler;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.object.EventData;
import com.lorvivel.api.SdkPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The device's states while data collection runs: the state monitor's rows, and the idle mode
 * that DeviceIdleService records and syncs when the device wakes.
 */
@RunWith(AppTestRunner.class)
public class DeviceStateTest extends WithSdkBackend {

    @Before
    public void noStatesStored() {
        DeviceStateTableHandler.getInstance().clearAll(context);
        DeviceIdleTableHandler.getInstance().clearAll(context);
    }

    @Test
    public void theMonitorRecordsWhenWifiIsSwitchedOff() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ServiceController<DeviceStateMonitorService> monitor = Robolectric.buildService(DeviceStateMonitorService.class).create().startCommand(0, 1);
        awaitState("wifi", "on", 2000);

        wifi.setWifiEnabled(false);
        monitor.startCommand(0, 2);
        assertEquals("off", awaitState("wifi", "off", 2000));
    }

    @Test
    public void theHourlyLogStoresEveryState() throws Exception {
        SdkPreferences.getInstance(context).setShouldSendBackgroundLogForce(true);
        Robolectric.buildService(DeviceStateMonitorService.class, new Intent("com.lorvivel.LOG_ALL_DEVICE_STATES")).create().startCommand(0, 1);
        assertNotNull(awaitState("storageData", null, 2000));
        assertEquals("on", awaitState("device", null, 10));
        assertEquals("false", awaitState("locationPermissionGranted", null, 10));
    }

    @Test
    public void idleModeIsRecordedAndLeavingItSyncsTheChannels() throws Exception {
        Robolectric.buildService(DeviceIdleService.class).create().startCommand(0, 1);
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsDeviceIdleMode(true);
        context.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        // The service hears it on its own thread.
        Waiting.until("the idle mode stored", 2000, () -> DeviceIdleTableHandler.getInstance().queryLatestBatch(context, null) != null);
        shadowOf(power).setIsDeviceIdleMode(false);
        context.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));

        // Until the sent rows leave the table, the sync is still running.
        Waiting.until("the sync", () -> DeviceIdleTableHandler.getInstance().queryLatestBatch(context, null) == null);
        JsonArray idle = backend.received("api/logging/channels").get(0).getAsJsonArray("device_idle");
        assertEquals(2, idle.size());
        assertEquals(true, idle.get(0).getAsJsonObject().get("device_idle_mode").getAsBoolean());
        assertEquals("ExitDeviceIdle", idle.get(1).getAsJsonObject().get("syncSource").getAsString());
    }

    /**
     * The last value stored for a state (or for any value, when value is null), waiting up to
     * millis for the monitor's thread to store it.
     */
    private String awaitState(String name, String value, long millis) {
        String[] last = new String[1];
        Waiting.until("the state " + name, millis, () -> (last[0] = lastState(name)) != null && (value == null || value.equals(last[0])));
        return last[0];
    }

    private String lastState(String name) {
        EventData rows = DeviceStateTableHandler.getInstance().queryLatestBatch(context, null);
        String last = null;
        for (int j = 0; rows != null && j < rows.items.length(); j++) {
            JSONObject row = rows.items.optJSONObject(j);
            if (name.equals(row.optString("stateName")))
                last = row.optString("stateValue");
        }
        return last;
    }
}
