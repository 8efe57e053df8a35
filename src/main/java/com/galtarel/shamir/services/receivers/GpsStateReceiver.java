package com.galtarel.shamir.services.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.SplashActivity;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.helpers.DateHelper;

import java.util.Date;

/**
 * Reacts to location provider changes. While GPS is off it reminds the user on the fifth and tenth
 * day after registration, and once GPS is back on it removes that reminder.
 */
public class GpsStateReceiver extends BroadcastReceiver {
    /**
     * The same id is used to post and to cancel, so turning GPS on removes the reminder this class
     * posted.
     */
    private static final int GPS_NOTIFICATION_ID = 172345;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            boolean isGpsOn = GeneralMethods.isGPSEnable(context);
            boolean userCancelGpsNotification = SecurePreferences.getInstance().isUserCancelGpsNotification();
            boolean hasToken = SecurePreferences.getInstance().hasToken();

            // Nothing is posted or cancelled once the user has dismissed the GPS reminder, or when
            // no token is stored.
            if (userCancelGpsNotification || !hasToken) {
                return;
            }

            if (!isGpsOn) {
                // Waits 5000 ms before deciding, so a quick off and on toggle of the provider
                // posts no reminder.
                GeneralMethods.customHandler(new Runnable() {
                    public void run() {
                        boolean isGpsOn = GeneralMethods.isGPSEnable(context);
                        if (isGpsOn) { //check again in case the user turned it back on
                            return;
                        }
                        int daysBetweenFirstTimeAndToday = DateHelper.getDaysBetweenTwoDates(new Date(),
                                DateHelper.getDateFromLong(SecurePreferences.getInstance().getRegistrationDate()));
                        // Only exact day counts of 5 and 10 post a reminder. A provider change on
                        // any other day posts nothing.
                        if (daysBetweenFirstTimeAndToday == 5) {
                            showNotification(context, context.getString(R.string.gps_new_notification_title), context.getString(R.string.gps_notification_five_days_message));
                        } else if (daysBetweenFirstTimeAndToday == 10) {
                            showNotification(context, context.getString(R.string.gps_new_notification_title), context.getString(R.string.gps_notification_ten_days_message));
                        }
                    }
                }, 5000);
            } else {
                //GPS is on!
                NotificationManager notifyMgr = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                notifyMgr.cancel(GPS_NOTIFICATION_ID);
            }
        }
    }

    /**
     * Tapping opens SplashActivity with the isFromGpsNotification extra set, and FLAG_ONE_SHOT
     * lets that tap intent fire once.
     */
    private void showNotification(Context context, String title, String message) {
        Intent settingsIntent;
        settingsIntent = new Intent(context, SplashActivity.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settingsIntent.putExtra("isFromGpsNotification", true);
        PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setSound(uri)
                        .setVibrate(new long[]{100, 200, 100, 200})
                        .setColor(ContextCompat.getColor(context, R.color.notification_background_color))
                        .setContentIntent(pendingSettingsIntent);

        //delete listener
        Intent deleteIntent = new Intent(context, NotificationDeleteReceiver.class);
        // This action string and request code 108 keep the GPS delete intent apart from the Wi-Fi
        // one, which uses 118.
        deleteIntent.setAction("NOTIFICATION_GPS_DELETED_ACTION");
        PendingIntent pDeleteIntent = PendingIntent.getBroadcast(context, Constants.NOTIFICATION_GPS_DELETE_ID, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setDeleteIntent(pDeleteIntent);

        NotificationManager notifyMgr = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(GPS_NOTIFICATION_ID, mBuilder.build());
    }
}
