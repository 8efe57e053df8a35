/*
 * Records each running mode change through RunningModeHandler and keeps one ongoing notification,
 * id 1, whose button sends the opposite mode back to this service. onHandleWork stores the mode,
 * redraws the notification with the button hidden, waits one second, and redraws it with the
 * button shown. buildNotification fills the custom layout and posts it. createActionIntent builds
 * the one-shot pending intent for the button, routed through RunningModeBroadcastReceiver on
 * Android O and later. updateNotification lets other code redraw or remove the notification
 * outside a work item.
 */
package com.lorvivel.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.lorvivel.android.database.RunningModeHandler;
import com.lorvivel.android.receiver.RunningModeBroadcastReceiver;
import com.lorvivel.standalonesdk.R;

/**
 * Stores running mode changes sent with action "com.lorvivel.ACTION_RUNNING_MODE" and the boolean extra
 * "com.lorvivel.EXTRA_RUNNING_MODE", and shows the ongoing running mode notification.
 */
public class RunningModeService extends JobIntentService {
    private static final String RUNNING_MODE_CHANNEL_ID = "RunningModeChanel";

    /**
     * Every intent queued here uses the same job id and is handled one at a time in onHandleWork
     * on the service's worker thread.
     */
    public static void enqueueRunningMode(Context context, Intent runModeIntent) {
        enqueueWork(context, RunningModeService.class, 802160648, runModeIntent);
    }
    @Override
    protected void onHandleWork(Intent runModeIntent) {//WorkThread
        Thread.currentThread().setName("RunningModeServiceThread");

        if (runModeIntent != null && runModeIntent.getAction().equals("com.lorvivel.ACTION_RUNNING_MODE") &&
                runModeIntent.hasExtra("com.lorvivel.EXTRA_RUNNING_MODE")) {

            final boolean isRunning = runModeIntent.getBooleanExtra("com.lorvivel.EXTRA_RUNNING_MODE", false);
            RunningModeHandler.getInstance().insertModeChange(this, System.currentTimeMillis(), isRunning);
            // The argument to buildNotification is the mode the button will request, hence the
            // negation. After running=true is stored, the notification shows the pause icon and
            // the stop text, and its button sends false, so each tap toggles the stored mode.
            buildNotification(this, !isRunning, false);
            // The first post hides the button. After a one-second pause the same notification id
            // is posted again with the button visible and a fresh pending intent.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            buildNotification(this, !isRunning, true);
        }
    }


    /**
     * isRunning is passed straight to buildNotification as the mode the button requests, with the
     * button enabled. False removes notification 1 instead of drawing it.
     */
    public static void updateNotification(Context context, boolean isRunning) {
        if (isRunning) {
            buildNotification(context, isRunning, true);
        } else {
            NotificationManagerCompat.from(context).cancel(1);
        }
    }

    /**
     * isEnabled decides whether the button is visible and clickable; a disabled button gets no
     * click intent. Posting under id 1 replaces any earlier running mode notification.
     */
    private static void buildNotification(Context context, boolean isRunning, boolean isEnabled) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_running_mode_notification);
        if (isEnabled) {
            remoteViews.setViewVisibility(R.id.btnSetRunningMode, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.btnSetRunningMode, createActionIntent(context, isRunning));
        } else {
            remoteViews.setViewVisibility(R.id.btnSetRunningMode, View.INVISIBLE);
        }

        remoteViews.setImageViewResource(R.id.btnSetRunningMode, isRunning ? R.drawable.lorvivel_sdk_ic_play : R.drawable.lorvivel_sdk_ic_pause);
        remoteViews.setTextViewText(R.id.txtRunningModeDescription, isRunning ? context.getString(R.string.running_mode_notification_desc_start) : context.getString(R.string.running_mode_notification_desc_stop));

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.lorvivel_sdk_notification_status_icon)
                    .setOngoing(true)
                    .setContent(remoteViews)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            String channelName = context.getString(R.string.app_name);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every post, and creating a channel whose id already exists
            // does not add a second one.
            notificationManager.createNotificationChannel(new NotificationChannel(RUNNING_MODE_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT));

            builder.setChannelId(RUNNING_MODE_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.lorvivel_sdk_notification_status_icon)
                    .setOngoing(true)
                    .setContent(remoteViews)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        NotificationManagerCompat.from(context).notify(1, builder.build());
    }

    /**
     * Request code 1 with FLAG_CANCEL_CURRENT drops the previous button intent whenever a new one
     * is made, and FLAG_ONE_SHOT lets each intent fire once, so only the latest notification's
     * button works, and only once.
     */
    private static PendingIntent createActionIntent(Context context, boolean isRunning) {
        Intent runModeIntent = new Intent(context, RunningModeService.class);
        runModeIntent.setAction("com.lorvivel.ACTION_RUNNING_MODE");
        runModeIntent.putExtra("com.lorvivel.EXTRA_RUNNING_MODE", isRunning);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // on Oreo and above the service intent is delivered through a broadcast receiver
            Intent receiverIntent = new Intent(context, RunningModeBroadcastReceiver.class);
            receiverIntent.setAction("com.lorvivel.ACTION_RUNNING_MODE");
            receiverIntent.putExtra("RUNNING_MODE_INTENT", runModeIntent);
            return PendingIntent.getBroadcast(context, 1, receiverIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return PendingIntent.getService(context, 1, runModeIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
