package com.galtarel.shamir.services.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;

/**
 * Schedules two one-time alarms that fire this receiver. Each fire may show a reminder to open the
 * Wi-Fi settings.
 */
public class WifiAlarmReceiver extends BroadcastReceiver {
    private AlarmManager alarmManager;
    private PendingIntent firstAlarmIntent;
    private PendingIntent secondAlarmIntent;
    public static final int WIFI_NOTIFICATION_ID = 893591;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.Log("WifiAlarmReceiver onReceive");
        // Marks that a Wi-Fi alarm has fired, even when the counter below suppresses the notice.
        if (!SecurePreferences.getInstance().isFirstWifiNotificationHasShown()) {
            SecurePreferences.getInstance().setFirstWifiNotificationHasShown(true);
        }
        // The counter is read before it is raised, so a notice shows only while the stored count
        // is 2 or less.
        if (SecurePreferences.getInstance().getWifiNotificationCounter() <= 2) {
            showNotification(context);
        }
        SecurePreferences.getInstance().addCountToWifiNotificationCounter();
    }

    public void setAlarm(Context context) {
        // cancelAlarm also disables BootReceiver, so it must run before the enable step at the end
        // of this method.
        cancelAlarm(context);

        Logger.Log("WifiAlarmReceiver setAlarm");
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        firstAlarmIntent = getFirstAlarmIntent(context);
        secondAlarmIntent = getSecondAlarmIntent(context);
        // set first alarm to 6 minutes
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 360 * 1000, firstAlarmIntent);
        // set second alarm to 24 minutes
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1440 * 1000, secondAlarmIntent);

        Logger.Log("WifiAlarmReceiver setAlarm end");
        //after setting the alarms enable BootReceiver
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Request codes 0 and 1 make two distinct PendingIntents for the same intent. With equal codes
     * the second set() would replace the first alarm.
     */
    private PendingIntent getFirstAlarmIntent(Context context) {
        Intent intent = new Intent(context, WifiAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private PendingIntent getSecondAlarmIntent(Context context) {
        Intent intent = new Intent(context, WifiAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 1, intent, 0);
    }

    public void cancelAlarm(Context context) {
        Logger.Log("WifiAlarmReceiver cancelAlarm");
        // These fields are filled only by setAlarm on this instance. Otherwise equal
        // PendingIntents are rebuilt, and the alarms are cancelled because they match by intent
        // and request code.
        if (alarmManager != null && firstAlarmIntent != null && secondAlarmIntent != null) {
            Logger.Log("WifiAlarmReceiver cancelAlarm CANCEL!!!");
            alarmManager.cancel(firstAlarmIntent);
            alarmManager.cancel(secondAlarmIntent);
        } else {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getFirstAlarmIntent(context));
            alarmManager.cancel(getSecondAlarmIntent(context));
        }

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void showNotification(Context context) {
        String messageBody = context.getString(R.string.wifi_notification_message);

        Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The app name is passed as the format argument of the title string.
        String title = context.getString(R.string.wifi_notification_title, context.getString(R.string.app_name));

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setSound(uri)
                        .setVibrate(new long[]{100, 200, 100, 200})
                        .setColor(ContextCompat.getColor(context, R.color.notification_background_color))
                        .setContentIntent(pendingSettingsIntent);

        //delete listener
        Intent deleteIntent = new Intent(context, NotificationDeleteReceiver.class);
        // This action string and request code 118 keep the Wi-Fi delete intent apart from the GPS
        // one.
        deleteIntent.setAction("NOTIFICATION_WIFI_DELETED_ACTION");
        PendingIntent pDeleteIntent = PendingIntent.getBroadcast(context, Constants.NOTIFICATION_WIFI_DELETE_ID, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setDeleteIntent(pDeleteIntent);

        NotificationManager notifyMgr = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(WIFI_NOTIFICATION_ID, mBuilder.build());
        Logger.Log("WifiAlarmReceiver showNotification end");
    }
}
