package com.galtarel.shamir.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtarel.shamir.ShamirApplication;

/**
 * Alarms don't survive a reboot. WifiAlarmReceiver enables this receiver while its Wi-Fi alarms
 * are set (the manifest leaves it disabled), so a boot in that time sets them again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ShamirApplication.getInstance().setWifiAlarm();
        }
    }
}
