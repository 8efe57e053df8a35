package com.galtarel.shamir.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;

/**
 * Gets the delete intent of the GPS and Wi-Fi reminders, sent when the user swipes one away. A
 * dismissed GPS reminder is never posted again (GpsStateReceiver checks the flag); a dismissed
 * Wi-Fi reminder cancels the Wi-Fi alarms still pending.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Constants.NOTIFICATION_GPS_DELETED_ACTION.equals(action)) {
            SecurePreferences.getInstance().setUserCancelGpsNotification(true);
        } else if (Constants.NOTIFICATION_WIFI_DELETED_ACTION.equals(action)) {
            ShamirApplication.getInstance().cancelWifiAlarm();
        }
    }
}
