/*
 * Runs one Bluetooth LE scan at a time for a fixed 8-second window, storing each device once
 * through the detected-devices table handler and reporting the outcome to a SystemMonitor.
 * startScan queues the caller's Task, checks the preconditions in shouldScan, starts the LE scan
 * and posts a stop runnable on a new HandlerThread. When the stop runnable fires, it stops the
 * scan, resets scanState, finishes the monitor, runs and clears every queued Task, then quits the
 * thread. The monitor is created only in the constructor. Whichever finish method runs first under
 * lock sets it to null, so later finishes and reports do nothing.
 */
package com.lorvivel.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.lorvivel.android.database.BluetoothDetectedDevicesTableHandler;
import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

import java.util.ArrayList;

/**
 * The LE scan calls used here (startLeScan, stopLeScan, LeScanCallback) belong to API level 18,
 * which this annotation declares.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothScanner {

    /**
     * Created lazily by the synchronized getInstance, so all callers share one adapter reference,
     * one device list and one callback queue.
     */
    private static BluetoothScanner instance;

    /**
     * 0 means idle and 1 means a scan window is open. It is set to 1 only after the stop runnable
     * is posted, and set back to 0 inside that runnable.
     */
    private int scanState = 0;
    /**
     * Written by shouldScan with the result of the BLE feature check made on each attempt.
     */
    private boolean bleSupported = false;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Bound to the looper of scanThread, or to the main looper if that looper is unavailable. It
     * only carries the delayed stop runnable.
     */
    private Handler handler;
    /**
     * A new thread is started for each scan and quit by that scan's stop runnable.
     */
    private HandlerThread scanThread;

    private BluetoothDetectedDevicesTableHandler scanResultStore;
    /**
     * Devices already stored during the current scan window. startLeScanning empties it before
     * each scan, so deduplication applies per scan, not across scans.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    private SystemMonitor monitor;
    /**
     * Guards monitor, which the stop runnable's scan thread and the startScan caller's thread both
     * touch.
     */
    private final Object lock = new Object();
    /**
     * Tasks waiting for the current scan to end. They run only when the stop runnable fires; every
     * failure path in startScan clears them without running them.
     */
    private ArrayList<Task> callbacks = new ArrayList<>(2);

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth; shouldScan reports that case
     * as NO_BT.
     */
    private BluetoothScanner() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        scanResultStore = BluetoothDetectedDevicesTableHandler.getInstance();
        startMonitoring();
    }

    /**
     * The static method is synchronized so two threads racing on the first call cannot create two
     * scanners.
     */
    synchronized public static BluetoothScanner getInstance() {
        if (instance == null) {
            instance = new BluetoothScanner();
        }

        return instance;

    }

    /**
     * Returns true when a scan was started or one is already running, and false when a
     * precondition fails or the adapter refuses to start. On false, the passed Task is dropped and
     * never run.
     */
    public boolean startScan(final Context context, boolean force, Task task) {

        // The Task is queued before any check, so a caller that joins a running scan is run by
        // that scan's stop runnable.
        callbacks.add(task);

        // Joining a running scan skips shouldScan, so force and the 15-minute interval have no
        // effect here.
        if(scanState == 1) {
            return true;
        }

        if (!shouldScan(context, force)) {
            callbacks.clear();
            return false;
        }

        // A new callback per scan. The stop runnable must pass this same instance to stopLeScan.
        final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                // onLeScan fires for every advertisement received, so one device can be reported
                // many times in 8 seconds; only the first sighting is inserted with its timestamp
                // and RSSI.
                if (isAlreadyFound(device)){
                    return;
                }

                long timestamp = System.currentTimeMillis();
                scanResultStore.insert(context, timestamp, rssi, device);
                foundDevices.add(device);
            }
        };

        // Runs on scanThread 8000 ms after the scan starts.
        Runnable stopRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // If Bluetooth was turned off during the window, stopLeScan is skipped, but
                    // the remaining cleanup still runs.
                    if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)    {
                        try {
                            bluetoothAdapter.stopLeScan(callback);
                        } catch (IllegalStateException e) {
                            Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "BluetoothScanner",
                                    "stopScanRunnable", e);
                            // finishWithError sets monitor to null, so the finishScan call below
                            // then does nothing and only the error outcome is reported.
                            finishWithError(context, e.getMessage(), -1, SystemMonitor.Info.COMPLETE);
                        }
                    }
                } catch (SecurityException e) {
                    Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "BluetoothScanner",
                            "stopScanRunnable", e);
                    e.printStackTrace();
                    finishWithError(context, e.getMessage(), -1, SystemMonitor.Info.COMPLETE);
                }
                // Reset before the queued Tasks run, so a later startScan passes the scanState
                // check.
                scanState = 0;

                finishScan(context);

                // Tasks run in the order they were queued, on the scan thread, and the list is
                // emptied afterwards.
                if (callbacks != null && !callbacks.isEmpty()) {
                    for(int i = 0; i < callbacks.size(); i++){
                        Task t = callbacks.get(i);
                        if (t != null) {
                            t.run();
                        }
                    }
                    callbacks.clear();
                }

                // Ends the looper thread created for this scan so threads do not pile up across
                // scans.
                if (scanThread != null) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        scanThread.quitSafely();
                    } else {
                        scanThread.quit();
                    }
                }
            }
        };

        // If the adapter is null, not in STATE_ON, or rejects the start, the monitor finishes as
        // BT_DISABLED and no thread is created.
        boolean started = startLeScanning(callback);
        if (!started) {
            finishWithInfo(context, SystemMonitor.Info.BT_DISABLED);
            callbacks.clear();
            return false;
        }

        Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner", "scan()",
                "Started successfully");

        // getLooper blocks until the started thread has prepared its looper. It returns null only
        // if the thread is no longer alive, in which case the main looper is used instead.
        scanThread = new HandlerThread("VapScannerHandlerThread");
        scanThread.start();
        Looper myLooper = scanThread.getLooper();
        if (myLooper == null) {
            myLooper = context.getMainLooper();
        }

        handler = new Handler(myLooper);
        // Scan period before the scan is stopped.
        handler.postDelayed(stopRunnable, 8000L);
        // Set only after every step above has succeeded.
        scanState = 1;
        // isSyncOverdue reads this timestamp in shouldScan to space scans.
        SdkPreferences.getInstance(context).putLong("KEY_LAST_BT_SCAN", System.currentTimeMillis());
        return true;
    }

    /**
     * Empties foundDevices, then issues a stop for the callback before starting it. Returns false
     * when the adapter is null, not in STATE_ON, or startLeScan reports failure.
     */
    private boolean startLeScanning(BluetoothAdapter.LeScanCallback callback) {
        boolean started = false;
        foundDevices.clear();
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
            bluetoothAdapter.stopLeScan(callback);
            started = bluetoothAdapter.startLeScan(callback);
        }

        return started;
    }

    /**
     * Checks are made in a fixed order: BLE feature, access token, adapter present, adapter
     * enabled, not already scanning, then the interval. The first failing check finishes the
     * monitor with its reason and returns false.
     */
    private boolean shouldScan(Context context, boolean force){
        bleSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!bleSupported) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner",
                    "shouldScan()", "Ble not supported");
            finishWithInfo(context, SystemMonitor.Info.NO_BT);
            return false;
        }

        if (TextUtils.isEmpty(SdkPreferences.getInstance(context).getAccessToken())) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner",
                    "shouldScan()", "User logged out");
            finishWithInfo(context, SystemMonitor.Info.NOT_LOGGED_IN);
            return false;
        }

        if (bluetoothAdapter == null) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner",
                    "shouldScan()", "Bluetooth is not supported on this hardware platform");
            finishWithInfo(context, SystemMonitor.Info.NO_BT);
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner",
                    "shouldScan()", "Bluetooth is currently disabled");
            finishWithInfo(context, SystemMonitor.Info.BT_DISABLED);
            return false;
        }

        if (scanState != 0) {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner",
                    "shouldScan()", "Already scanning");
            // Unlike the other failures, reportAction leaves the monitor open.
            reportAction(context, SystemMonitor.ActionType.BLUETOOTH, SystemMonitor.Info.IN_PROCESS);
            return false;
        }

        // 15 * 60 * 1000 = 900000 ms. With the last KEY_LAST_BT_SCAN written 10 minutes ago, the
        // scan is refused with DC_INTERVAL unless force is true.
        if (DataCollectionUtils.isSyncOverdue(context,
                "KEY_LAST_BT_SCAN",
                15 * 60 * 1000) || force) {

            return true;

        } else {

            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "BluetoothScanner",
                    "shouldScan()", "Delay between scans");
            finishWithInfo(context, SystemMonitor.Info.DC_INTERVAL);
            return false;

        }

    }

    /**
     * Linear search comparing MAC address strings case-insensitively, so each report costs one
     * pass over the devices already found.
     */
    private boolean isAlreadyFound(BluetoothDevice device) {

        for(BluetoothDevice dev: foundDevices){
            if (dev.getAddress().equalsIgnoreCase(device.getAddress())){
                return true;
            }
        }

        return false;
    }

    /**
     * Creates and starts the monitor only when none exists.
     */
    private void startMonitoring() {
        synchronized (lock) {
            if (monitor == null) {
                monitor = new SystemMonitor();
                monitor.start(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.BLUETOOTH);
            }
        }
    }

    /**
     * Finishes the monitor once with the given reason and then drops it, so whichever finish
     * method runs first decides the reported outcome.
     */
    private void finishWithInfo(Context context, SystemMonitor.Info info) {
        synchronized (lock) {
            if (monitor == null) {
                return;
            }

            monitor.finish(context, info);
            monitor = null;
        }
    }

    /**
     * Same once-only finish, but also passes an error message and status code.
     */
    private void finishWithError(Context context, String errorMessage, int statusCode, SystemMonitor.Info info) {
        synchronized (lock) {
            if (monitor == null) {
                return;
            }

            monitor.finishWithStatus(context, errorMessage, statusCode, info);
            monitor = null;
        }
    }

    /**
     * Reports COMPLETE for a scan window that ended without an earlier finish.
     */
    private void finishScan(Context context) {
        synchronized (lock) {
            if (monitor == null) {
                return;
            }
            monitor.finish(context, SystemMonitor.Info.COMPLETE);
            monitor = null;
        }
    }

    /**
     * Sends an intermediate report without closing the monitor; does nothing once the monitor is
     * gone.
     */
    private void reportAction(Context context, SystemMonitor.ActionType actionType, SystemMonitor.Info info) {
        synchronized (lock) {
            if (monitor == null) return;
            monitor.report(context, actionType, info);
        }
    }

}
