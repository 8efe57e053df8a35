package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.LorvivelDeviceStateMonitor;

/**
 * Device state broadcasts (power, connectivity, airplane mode, Bluetooth, location providers,
 * Wi-Fi) start a quick check of LorvivelDeviceStateMonitor, which logs the states that changed.
 */
public class DeviceStateMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LorvivelDeviceStateMonitor.getInstance(context).trigger(1);
    }
}
