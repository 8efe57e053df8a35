package com.lorvivel.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.database.DeviceIdleTableHandler;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.utils.DeviceStateMonitor;
import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * Listen for Device Idle Mode and record timestamp.
 */

public class DeviceIdleService extends BaseService {

    BroadcastReceiver idleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DeviceIdleTableHandler.getInstance().insertIdleState(DeviceIdleService.this, System.currentTimeMillis(), pm.isDeviceIdleMode());

                    if (!pm.isDeviceIdleMode()) {
                        DataCollectionUtils.syncWithServer(getApplicationContext(), true, SyncSource.ExitDeviceIdle, null);
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DeviceStateMonitor.logDeviceState(
                        DeviceIdleService.this, DeviceStateTableHandler.buildValues("batterySaver", pm.isPowerSaveMode() ? "on" : "off", Consts.Source.onChange.name()));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction(Intent.ACTION_LOCKED_BOOT_COMPLETED);

        if (idleReceiver != null) {
            try {
                unregisterReceiver(idleReceiver);
            } catch (Exception ignored) {}

        }
        registerReceiver(idleReceiver, intentFilter, null, serviceHandler);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(idleReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
