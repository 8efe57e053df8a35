package com.lorvivel.android.service;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Waiting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lorvivel.android.database.BluetoothDetectedDevicesTableHandler;
import com.lorvivel.android.database.VisibleAccessPointsTableHandler;
import com.lorvivel.api.BluetoothScanner;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.WifiScanner;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The scan job (every 15 minutes) and the scan request broadcasts: the visible access points and
 * the Bluetooth devices around end up as rows for the sync.
 */
@RunWith(AppTestRunner.class)
public class ScanJobServiceTest {

    private Application context;
    private WifiManager wifi;

    @Before
    public void signedInWithWifiAndBluetooth() throws Exception {
        // A new process has no scanners yet (an earlier test's may still be scanning, on an earlier adapter).
        for (Class<?> scanner : new Class<?>[]{WifiScanner.class, BluetoothScanner.class}) {
            Field instance = scanner.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        SdkPreferences.getInstance(context).resetPreferences();
        SdkPreferences.getInstance(context).setAccessToken("sdk-token");
        VisibleAccessPointsTableHandler.getInstance().clearAll(context);
        BluetoothDetectedDevicesTableHandler.getInstance().clearAll(context);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(accessPoint("Home", "00:11:22:33:44:55", -50), accessPoint("Cafe", "66:77:88:99:aa:bb", -80)));
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static ScanResult accessPoint(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    @Test
    public void theJobStoresWhatBothScansFindThenFinishes() throws Exception {
        ScanJobService job = Robolectric.setupService(ScanJobService.class);
        assertTrue(job.onStartJob(null));

        BluetoothAdapter.LeScanCallback found = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        found.onLeScan(ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF"), -60, new byte[0]);
        found.onLeScan(ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF"), -61, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray accessPoints = VisibleAccessPointsTableHandler.getInstance().queryLatestBatch(context, null).items;
        assertEquals("Home", accessPoints.getJSONObject(0).getString("name"));
        assertEquals(-80, accessPoints.getJSONObject(1).getInt("signal_strength"));
        // A device seen twice in one scan is stored once.
        JSONArray devices = BluetoothDetectedDevicesTableHandler.getInstance().queryLatestBatch(context, null).items;
        assertEquals(1, devices.length());
        assertEquals(-60, devices.getJSONObject(0).getInt("rssi"));

        // The Bluetooth scan lasts 8 s; then both are done and the job ends.
        assertFalse(shadowOf(job).getIsJobFinished());
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        Waiting.until("the job's end", 1000, () -> shadowOf(job).getIsJobFinished());
    }

    @Test
    public void aScanRequestNeedsTheLocationPermissionAndScansAtMostOnceAQuarter() {
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        requestScan();
        assertNull(VisibleAccessPointsTableHandler.getInstance().queryLatestBatch(context, null));

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        requestScan();
        assertEquals(2, VisibleAccessPointsTableHandler.getInstance().queryLatestBatch(context, null).items.length());

        requestScan();
        assertEquals(2, VisibleAccessPointsTableHandler.getInstance().queryLatestBatch(context, null).items.length());
    }

    private void requestScan() {
        context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_SCAN_VAP").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
