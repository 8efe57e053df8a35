/*
 * Turns queued state alerts into notifications that open TransparentPermissionActivity, or cancels
 * them. onHandleWork proceeds only while SdkPreferences reports the permission as handled, and it
 * clears that flag at once, so each setting of the flag lets one alert intent through. The alert
 * type extra selects either a permission notification, keyed by the hash of its info string, or a
 * sensor notification, keyed by its sensor id. A remove extra cancels the notification with that
 * key instead of posting one.
 */
package com.lorvivel.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.dashboard.activity.TransparentPermissionActivity;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.api.SdkPreferences;

public class StateAlertService extends JobIntentService {
    public static void enqueueAlert(Context context, Intent alertIntent) {
        // The job id differs from the one RunningModeService uses, so the two services keep
        // separate work queues.
        enqueueWork(context, StateAlertService.class, 802160649, alertIntent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent alertIntent) {
        Thread.currentThread().setName("StateAlertServiceThread");

        // When the flag is not set, the intent is dropped entirely, including remove requests.
        // Otherwise the flag is cleared right away, so any following alert is dropped until
        // something sets it again.
        if (!SdkPreferences.getInstance(this).isPermissionHandled()) {
            return;
        }
        SdkPreferences.getInstance(this).setPermissionHandled(false);

        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();

        String contentText;
        String contentTitle;
        String channelDescription;
        String channelId = "StateAlertChannel";

        int notificationId;
        // The extra is a Consts.LorvivelStateAlert ordinal, so senders must use the same enum order;
        // a missing extra means None.
        int alertType = alertIntent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.None.ordinal());

        if (alertType == Consts.LorvivelStateAlert.Permission.ordinal()) {
            final String stateInfo = alertIntent.getStringExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO");
            contentText = getResources().getString(R.string.permissions_notification_content, appName);
            contentTitle = getString(R.string.permissions_notification_title);
            // The notification id is the hash of the info string, so alerts for the same string
            // replace each other, and a remove intent must carry the same string to cancel one.
            notificationId = stateInfo.hashCode();
            channelDescription = getString(R.string.permissions_notification_channel_name);
        } else {
            // A missing sensor id gives -1, which is then used for the name lookup and as the
            // notification id. None also takes this branch, but only a remove request makes use of
            // its id.
            int sensorId = alertIntent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1);
            contentText = getString(R.string.sensors_notification_content, appName, SensorsManager.getInstance().getSensorName(sensorId));
            contentTitle = getString(R.string.sensors_notification_title);
            channelDescription = getString(R.string.sensors_notification_channel_name);

            notificationId = sensorId;
        }
        boolean remove = alertIntent.getBooleanExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", false);

        if (remove) {
            NotificationManagerCompat.from(this).cancel(notificationId);
        } else if (alertType == Consts.LorvivelStateAlert.None.ordinal()) {
            // no alert to show
        } else {
            Intent permissionIntent = new Intent(this, TransparentPermissionActivity.class);
            // All of the alert's extras, including type and info, are copied so the activity
            // receives the same alert.
            permissionIntent.putExtras(alertIntent);
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using the current time as the request code gives each notification its own
            // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
            // alert's intent; the cast keeps only the low 32 bits.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(NetworkUtils.useSdkNotificationIcon(this) ? R.drawable.lorvivel_sdk_notification_status_icon : android.R.drawable.ic_dialog_alert)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // channelDescription is passed as the channel's user-visible name. On Android O
                // and later the channel must exist before notify, or the notification is not
                // shown.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
