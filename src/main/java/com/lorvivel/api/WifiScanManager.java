/*
 * Starts nearby-device scanning from an Activity. It asks WifiScanner2 to scan with a broadcast
 * PendingIntent and starts the Bluetooth scanner when Bluetooth is on. Otherwise, on devices that
 * support Bluetooth LE, it offers a dialog that enables it and schedules a scan broadcast 5000 ms
 * later. One shared instance holds the scanner and the scan-complete PendingIntent that start
 * sets.
 */
package com.lorvivel.api;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;

import com.lorvivel.android.receiver.ScanRequestReceiver;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.standalonesdk.R;

public class WifiScanManager {

    private static WifiScanManager instance;
    private PendingIntent scanIntent;
    private WifiScanner2 registry;

    /**
     * The instance is created on first use and reused after that.
     */
    public static WifiScanManager getInstance() {
        if (instance == null) instance = new WifiScanManager();
        return instance;
    }

    public void start(Activity activity) {
        registry = WifiScanner2.getInstance(activity.getApplication());
        Intent intent = new Intent("com.lorvivel.android.ACTION_WIFI_SCAN_COMPLETE");
        // Request code 0 with FLAG_UPDATE_CURRENT means each call to start reuses an equal
        // PendingIntent instead of creating another one.
        scanIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // When Bluetooth is off and LE is unsupported, neither branch runs, and only the scan
        // below starts.
        if (NetworkUtils.isBluetoothEnabled()) {
            requestWifiScan(activity);
        } else if (NetworkUtils.isBluetoothLeSupported(activity)) {
            showBleDialog(activity);
        }

        // This scan starts whichever branch was taken, even while the dialog is still showing.
        registry.startScan(scanIntent);
    }

    /**
     * Passes the application context, not the activity, to the shared BluetoothScanner.
     */
    @RequiresApi(api = 18)
    private void requestWifiScan(Activity activity) {
        BluetoothScanner.getInstance().startScan(activity.getApplicationContext(), false, null);
    }

    public void showBleDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.lorvivel_sdk_message_turn_on_ble_suggestion);
        // A positive answer enables Bluetooth LE and schedules the scan broadcast; the negative
        // button only dismisses the dialog.
        builder.setPositiveButton("Sure! Thanks.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NetworkUtils.enableBluetoothLe(activity);
                scheduleBleScan(activity, 5000);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm for now plus timeout, so 5000 fires a broadcast to
     * ScanRequestReceiver five seconds after the tap, waking the device if it is asleep. Because
     * request code 0 and the same intent give an equal PendingIntent, scheduling again replaces a
     * pending alarm instead of adding one.
     */
    private void scheduleBleScan(Activity activity, long timeout) {
        Intent intent = new Intent("com.lorvivel.android.ACTION_SCAN_BLE");
        intent.setClass(activity.getApplicationContext(), ScanRequestReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout, pendingIntent);
    }
}
