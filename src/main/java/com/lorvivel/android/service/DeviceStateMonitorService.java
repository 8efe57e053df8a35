package com.lorvivel.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorvivel.android.receiver.DeviceStateMonitorReceiver;
import com.lorvivel.android.utils.DeviceStateMonitor;
import com.lorvivel.android.utils.LorvivelDeviceStateMonitor;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.api.LorvivelManager2;
import com.lorvivel.standalonesdk.R;

/**
 * Watches the device states while data collection runs: registers DeviceStateMonitorReceiver for the
 * state broadcasts and runs a full check on each start. "com.lorvivel.LOG_ALL_DEVICE_STATES" logs
 * every state instead; "com.lorvivel.START_FOREGROUND" turns the SDK's foreground mode on or off
 * ("activate_foreground").
 */
public class DeviceStateMonitorService extends BaseService {

    private static final String CHANNEL_ID = "LorvivelForegroundChannel";

    private final DeviceStateMonitorReceiver receiver = new DeviceStateMonitorReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if ("com.lorvivel.LOG_ALL_DEVICE_STATES".equals(action)) {
            DeviceStateMonitor.logAllDeviceStates(this);
        } else if ("com.lorvivel.START_FOREGROUND".equals(action)) {
            showForeground(intent.getBooleanExtra("activate_foreground", false));
        } else {
            LorvivelDeviceStateMonitor.getInstance(this).trigger(2);
        }
    }

    private void showForeground(boolean foreground) {
        if (!foreground) {
            stopForeground(true);
            return;
        }
        String appName = LorvivelManager2.getAppName(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(appName)
                .setSmallIcon(NetworkUtils.useSdkNotificationIcon(this) ? R.drawable.lorvivel_sdk_notification_status_icon : android.R.drawable.ic_dialog_info)
                .setOngoing(true);
        startForeground(802160649, builder.build());
    }
}
