package com.lorvivel.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.VisibleAccessPointsTableHandler;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.api.SdkPreferences;

import java.util.List;

/**
 * Used to retrieve visible Access points (Wi-Fi)
 */
public class VisibleAccessPointsService extends BaseService {

    private WifiManager wifiManager;
    private Logger logger;
    private Handler handler;
    private Runnable stopServiceTask;


    @Override
    public void onCreate() {
        logger = Logger.getInstance(this);

        // Created in onCreate, which runs on the main thread, so the delayed stop task runs there.
        handler = new Handler();
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        super.onCreate();

        // Scan result broadcasts are handled on serviceHandler's thread rather than the main
        // thread.
        registerReceiver(scanResultReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, serviceHandler);

        stopServiceTask = new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Scanning needs location permission; without it the service stops at once and is not
        // restarted.
        if (!StateAlertManager.getInstance().handleLocationRequest(this)){
            Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE,
                    Logger.Type.SCAN, this.getClass().getSimpleName(), "onStartCommand()", "Location permission is not granted by the user");
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        try {
            // Start scanning for available access points.
            boolean rc = wifiManager.startScan();
            // False means no scan was started, so no results broadcast should be waited for.
            if (!rc) {
                Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE,
                        Logger.Type.SCAN, this.getClass().getSimpleName(), "onStartCommand()", "WIFIManager.startScan(): " + rc);
                stopSelf();
                return Service.START_NOT_STICKY;
            } else {
                // Stop the service after 10 seconds if no scan results have been received.
                handler.postDelayed(stopServiceTask, 10 * 1000L);

                // The scan time is stored only when a scan was actually started.
                SdkPreferences prefs = SdkPreferences.getInstance(this);
                prefs.putLong("KEY_LAST_SCAN_DATA", System.currentTimeMillis());
            }
        } catch (Exception e) {
            // Any failure stops the service; START_NOT_STICKY keeps the system from restarting it.
            e.printStackTrace();
            stopSelf();
            Logger.logException(getApplicationContext(), Logger.Level.ERROR,
                    Logger.Category.SERVICE, this.getClass().getSimpleName(), "onStartCommand()", e);
        }
        return Service.START_NOT_STICKY;
    }

    private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(getApplicationContext(), Logger.Level.DEBUG,
                    Logger.Category.SERVICE, Logger.Type.SCAN, this.getClass().getSimpleName(), "onReceive()", null);
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Rechecked because permission can be revoked between starting the scan and
                // receiving results.
                if (!StateAlertManager.getInstance().handleLocationRequest(VisibleAccessPointsService.this)){
                    Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE,
                            Logger.Type.SCAN, this.getClass().getSimpleName(), "onStartCommand()", "Location permission is not granted by the user");
                    stopSelf();
                    return;
                }

                List<ScanResult> scanResults = wifiManager.getScanResults();

                // Pass the scan results to the tracker
                Tracker.getInstance(context.getApplicationContext()).updateVisibleAccessPointsChannelData(scanResults);

                // One timestamp for every row of this scan, so its access points share the same
                // time.
                long now = System.currentTimeMillis();
                for (int i = 0; i < scanResults.size(); i++) {
                    VisibleAccessPointsTableHandler.getInstance().
                            insertScanResult(getApplicationContext(), scanResults.get(i), now, "", "", NetworkUtils.getGatewayIp(context), Consts.Source.continuous);
                }
            }
            // Stops after the first broadcast received, so only one batch of results is stored per
            // start.
            stopSelf();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Errors from unregistering are ignored so that onDestroy always completes.
            unregisterReceiver(scanResultReceiver);
        } catch (Exception e) {
        }
    }
}
