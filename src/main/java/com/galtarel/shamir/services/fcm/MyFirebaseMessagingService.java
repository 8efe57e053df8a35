/*
 * Receives Firebase Cloud Messaging pushes and turns them into Android notifications.
 * onMessageReceived sends a notification payload to the String overload of showNotification. A
 * data payload goes first to the push SDK's command factory, and only unclaimed data reaches the
 * Map overload, which either fires a liveness request or builds a notification from the message
 * text. Every post first passes through addNotificationChannelIfNeeded, so on Android O and later
 * the shared CHANNEL_ID channel exists before notify runs. Both showNotification overloads post
 * under REPORT_NOTIFICATION_ID, so a new one replaces the one still showing.
 */
package com.galtarel.shamir.services.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvivel.standalonesdk.events.LorvivelEvent;
import com.lorvivel.standalonesdk.events.LorvivelEventCallBack;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.IsLiveResponse;
import com.galtarel.shamir.ui.activities.SplashActivity;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * One channel ID is shared by every builder in this class and by the channel registered in
     * addNotificationChannelIfNeeded, so the two must match for posts to appear on Android O and
     * later.
     */
    private static final String CHANNEL_ID = "my_channel_01";
    /**
     * A fixed ID makes each report notification replace the previous one instead of stacking.
     */
    public static final int REPORT_NOTIFICATION_ID = 100;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A notification payload takes priority: when it is present, any data map sent alongside
        // it is not examined.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getBody());
        } else if (remoteMessage.getData() != null) {
            // isLorvivelPush returns true when the Lorvivel SDK takes the message, and then nothing is
            // shown here.
            if (LorvivelPushCommandFactory.getInstance().
                    isLorvivelPush(getApplicationContext(), remoteMessage.getData(), new LorvivelEventCallBack() {
                        @Override
                        public void lorvivelEventDetected(LorvivelEvent event) {
                            if (event != null) {
                                event.toString();
                            }
                        }
                    })) {
                // Lorvivel pushes are handled by the Lorvivel SDK
            } else {
                // Any data push the Lorvivel SDK does not claim goes to the map-based overload.
                showNotification(remoteMessage.getData());
            }
        }
    }

    /**
     * Builds the title from the manifest label when labelRes is set, else from app_name. For
     * example, labelRes 0 gives "<app_name> detected event". The large icon is decoded from the
     * application icon resource, and BigTextStyle lets long text expand.
     */
    private void generateNotification(Context context, String mob) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        String sAppName = context.getString(R.string.app_name);
        int nStringId = context.getApplicationInfo().labelRes;
        String sTitle = nStringId > 0 ? context.getString(nStringId) : sAppName;
        builder.setContentTitle(sTitle + " detected event").setContentText(mob)
                .setSmallIcon(R.mipmap.rudy_ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mob));
        Notification n = builder.build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // The ID is the current time in milliseconds cast to int, which keeps only the low 32
            // bits and may be negative. Posts made in different milliseconds get different IDs, so
            // these notifications stack rather than replace each other.
            addNotificationChannelIfNeeded(nm).notify((int) System.currentTimeMillis(), n);
        }
    }

    /**
     * Handles data pushes. A null map does nothing, and type "IS_LIVE" only triggers the server
     * check and returns. Any other map shows a notification only if it carries text under
     * "message" or, failing that, "mp_message".
     */
    private void showNotification(Map<String, String> data) {
        if (data != null) {
            if (data.get("type") != null) {
                if (data.get("type").equals("IS_LIVE")) {
                    // The liveness request's result is only logged, and no notification is shown
                    // for this push type.
                    RequestsManager.getInstance().isLive(new OnRequestManagerResponseListener<IsLiveResponse>() {
                        @Override
                        public void onRequestSucceed(IsLiveResponse result) {
                            Logger.Log("");

                        }

                        @Override
                        public void onRequestFailed(String errorMessage) {
                            Logger.Log("");
                        }

                        @Override
                        public void onInvalidToken() {
                            Logger.Log("");
                        }
                    });

                    // This return keeps an IS_LIVE push from also being treated as a message when
                    // it happens to carry a "message" key.
                    return;
                }
            }

            String messageBody = data.get("message");
            if (messageBody == null) {
                // "mp_message" is read only when "message" is absent, so a map with both keys
                // shows the "message" text.
                messageBody = data.get("mp_message");
            }
            // If neither key is present, the push is dropped silently.
            if (messageBody != null) {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification);
                notificationBuilder.setContentTitle(getString(R.string.app_name));
                notificationBuilder.setContentText(GeneralMethods.nullCheck(messageBody));
                notificationBuilder.setAutoCancel(true);
                // Priority affects only devices below Android O; from O on, the channel's
                // IMPORTANCE_HIGH sets how the notification is shown.
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.setSound(soundUri);
                // The vibration pattern alternates off and on in milliseconds: wait 150, vibrate
                // 300, wait 150, vibrate 300.
                notificationBuilder.setVibrate(new long[]{150, 300, 150, 300});
                notificationBuilder.setColor(ContextCompat.getColor(MyFirebaseMessagingService.this, R.color.notification_background_color));
                Intent intent = new Intent(this, SplashActivity.class);
                // This extra marks the launch as coming from a report notification, which the
                // String overload does not add.
                intent.putExtra("isFromReportNotification", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 is also used by the String overload's PendingIntent.
                // FLAG_ONE_SHOT lets the intent fire only once.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT));

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    addNotificationChannelIfNeeded(notificationManager).notify(REPORT_NOTIFICATION_ID, notificationBuilder.build());
                }
            }
        }
    }

    /**
     * Posts the body of a notification payload under the fixed title "FCM Message". Tapping it
     * opens SplashActivity without the report extra the Map overload adds.
     */
    private void showNotification(String messageBody) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setColor(ContextCompat.getColor(MyFirebaseMessagingService.this, R.color.notification_background_color))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            addNotificationChannelIfNeeded(notificationManager).notify(REPORT_NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * On API 26 and above, registers the high-importance channel before each post; re-creating a
     * channel with an existing ID does not duplicate it. Below API 26, or with a null manager, the
     * manager passes through unchanged. It returns the manager so callers can chain notify.
     */
    private NotificationManager addNotificationChannelIfNeeded(NotificationManager mNotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager != null) {
                CharSequence name = getString(R.string.channel_name);
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setShowBadge(true);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        return mNotificationManager;
    }
}
