package com.lorvivel.android.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.lorvivel.android.database.AuthorizedAppsTableHandler;
import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.LocationRecord;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.ScanVisibleAccessPointIntentService;
import com.lorvivel.android.service.SyncRawDataService;
import com.lorvivel.android.service.SyncSecondaryCollectionsIntentService;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.config.LorvivelConsts;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.SubscribeApplicationToEventCommand;

import java.util.ArrayList;

/**
 * Utilities class.
 */
public class LorvivelUtils {

    /**
     * Is the SDK registered.
     * @param context A context.
     * @return True if the SDK is registered.
     */
    public static boolean isRegistered(Context context) {
        // Only a null access token means not registered.
        return SdkPreferences.getInstance(context).getAccessToken() != null;
    }

    /**
     * The name the public API uses for isRegistered.
     */
    public static boolean isLoggedIn(Context context) {
        return isRegistered(context);
    }

    /**
     * To handle the events we have in the SDK.
     * @param context A context.
     * @param intent the intent with the data.
     */
    public static void handleEvent(Context context, Intent intent) {
        // A missing token, event name or calling app ends the call silently, with no broadcast
        // sent.
        String token = intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN");
        if (token == null) {
            return;
        }

        String eventName = intent.getStringExtra("com.lorvivel.android.EXTRA_EVENT_NAME");
        if (eventName == null) {
            return;
        }

        AuthorizedAppData app = AuthorizedAppsTableHandler.getInstance().getByPackageName(context);
        if (app == null) {
            return;
        }

        // Error code 8 is sent both for an unknown event and for an app that lacks any required
        // permission.
        ArrayList<Permission> perms = getEventPermissions(context, eventName);
        if (perms == null) {
            sendFailureBroadcast(app, context, eventName, 8);
            return;
        }

        // The app must already hold every permission the event requires.
        if (!app.mPermissions.containsAll(perms)) {
            sendFailureBroadcast(app, context, eventName, 8);
            return;
        }

        // The action of the incoming intent is passed on as the registration action.
        SubscribeApplicationToEventCommand.subscribe(context, eventName, intent.getAction(), app.mAppId, token);
    }

    /**
     * Send registration failure intent.
     * @param appId the id of the app to notify.
     * @param context the context we are running in.
     * @param eventName the name of the event we registered to.
     * @param errorCode the error code.
     */
    public static void sendRegistrationFailure(String appId, Context context, String eventName, int errorCode) {
        AuthorizedAppData app = AuthorizedAppsTableHandler.getInstance().getByAppId(context, appId);
        if (app == null) {
            return;
        }
        sendFailureBroadcast(app, context, eventName, errorCode);
    }

    /**
     * An explicit component makes only the app's registered receiver get the response.
     */
    private static void sendFailureBroadcast(AuthorizedAppData app, Context context, String eventName, int errorCode) {
        Intent failureIntent = new Intent("com.lorvivel.android.ACTION_EVENT_REGISTRATION_RESPONSE");
        failureIntent.putExtra("com.lorvivel.android.EXTRA_SUCCESS", false);
        failureIntent.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventName);
        failureIntent.putExtra(LorvivelConsts.EXTRA_ERROR_CODE, errorCode);
        failureIntent.setComponent(new ComponentName(app.mPackageName, app.mBroadcastReceiverName));
        context.sendBroadcast(failureIntent);
    }

    /**
     * Send registration success intent.
     * @param appId the id of the app to notify.
     * @param eventName the name of the event we registered to.
     * @param context the context we are running in.
     * @param destAction a registration action to use instead of the extra.
     */
    public static void sendRegistrationSuccess(String appId, String eventName, Context context, String destAction) {
        AuthorizedAppData app = AuthorizedAppsTableHandler.getInstance().getByAppId(context, appId);
        if (app == null) {
            return;
        }
        sendSuccessBroadcast(app, eventName, context, destAction);
    }

    /**
     * To send the success broadcast.
     * @param app the app to send the broadcast to.
     * @param eventName the name of the event.
     * @param context the context.
     * @param destAction the action to use.
     */
    public static void sendSuccessBroadcast(AuthorizedAppData app, String eventName, Context context, String destAction) {
        // Uses the same action as failures; receivers tell them apart by EXTRA_SUCCESS.
        Intent failureIntent = new Intent("com.lorvivel.android.ACTION_EVENT_REGISTRATION_RESPONSE");
        failureIntent.putExtra("com.lorvivel.android.EXTRA_SUCCESS", true);
        failureIntent.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventName);
        failureIntent.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ACTION", destAction);
        failureIntent.setComponent(new ComponentName(app.mPackageName, app.mBroadcastReceiverName));
        context.sendBroadcast(failureIntent);
    }

    /**
     * To get the permissions needed for this event.
     * @param context A context.
     * @param eventName The name of the event.
     * @return the array with the result or null if not found.
     */
    public static ArrayList<Permission> getEventPermissions(Context context, String eventName) {
        EventDefinition def = EventDefinitionTableHandler.getInstance().getDefinitionByName(context, eventName);
        if (def == null) {
            return null;
        }
        return def.mAssociatedPermissions;
    }

    /**
     * To launch the dialer.
     * @param context A context.
     * @param intent The intent with the data.
     */
    public static void dialNumber(Context context, Intent intent) {
        // Dismisses the notification that offered the action; without the extra the id is -1.
        cancelNotification(context, intent.getIntExtra("com.lorvivel.android.EXTRA_NOTIFICATION_ID", -1));
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(intent.getData());
        // NEW_TASK is required when starting an activity from a non-activity context.
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialIntent);
    }

    /**
     * To send an sms.
     * @param context A context.
     * @param intent The intent with the data.
     */
    public static void sendSms(Context context, Intent intent) {
        cancelNotification(context, intent.getIntExtra("com.lorvivel.android.EXTRA_NOTIFICATION_ID", -1));
        Intent sendSMSIntent = new Intent(Intent.ACTION_SENDTO);
        sendSMSIntent.setData(intent.getData());
        sendSMSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sendSMSIntent);
    }

    /**
     * To lunch the main activity of the app.
     * @param context Context to launch with.
     * @param pickersIntent the intent with the data.
     */
    public static void launchApp(Context context, Intent pickersIntent) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            // Copies every extra of the pickers intent onto the launch intent.
            launchIntent.putExtras(pickersIntent);
            context.startActivity(launchIntent);
        }
    }

    /**
     * To just send a broadcast with the intent data and the action.
     * @param context Context to send with.
     * @param pickersIntent The data to send.
     * @param action The action to send with.
     */
    public static void sendIntentBroadcast(Context context, Intent pickersIntent, String action) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // Forwards the same extras under the given action.
            Intent sendSMSIntent = new Intent(action);
            sendSMSIntent.putExtras(pickersIntent);
            context.sendBroadcast(sendSMSIntent);
        }
    }

    /**
     * To cancel notification
     * @param context A context.
     * @param id The id of the notification.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(id);
    }

    /**
     * To send blind location update if the network became available.
     * We only use the fact of connectivity and not specific providers.
     * @param context A context to run with.
     */
    public static void onNetworkAvailable(Context context) {
        Logger.log(context, Logger.Level.INFO, Logger.Category.UTILS, Logger.Type.NETWORK, "LorvivelUtils", "onNetworkBecomeAvailable()", null);
        Intent locationUpdateIntent = new Intent(context, CommandService.class);
        locationUpdateIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 28);
        CommandService.startCommand(context.getApplicationContext(), locationUpdateIntent);
    }

    /**
     * To schedule a reminder to the user for him to activate the SDK.
     * @param context Context to run with the schedule.
     */
    public static void scheduleActivationReminder(Context context) {
        Intent intent = new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED");
        intent.setComponent(new ComponentName(context, LorvivelReceiver.class));
        // Request code 0, FLAG_UPDATE_CURRENT and an equal intent give the same PendingIntent each
        // time, so a new call replaces the pending alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long inTime = System.currentTimeMillis() + 60000L;//1 minute
        // RTC_WAKEUP wakes the device at the wall-clock time, one minute from now.
        am.set(AlarmManager.RTC_WAKEUP, inTime, pi);
    }

    /**
     * Registers a receiver for this app's own broadcasts: not exported on Android 13+, where
     * registration can say so.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * To cross platform resize the dialogs.
     * @param activity the activity with the dialog.
     */
    public static void resizeDialog(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Example: a 2000 px tall screen gives a 1700 px dialog at full width, anchored to the
        // bottom.
        int height = (int) (displayMetrics.heightPixels * .85);
        activity.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        activity.getWindow().setLayout(displayMetrics.widthPixels, height);
    }

    /**
     * Sends a sync request to the server for the collections that won't get event updates.
     */
    public static void requestSecondarySync(Context context) {
        Intent syncIntent = new Intent(context, CommandService.class);
        syncIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 43);
        CommandService.startCommand(context.getApplicationContext(), syncIntent);
    }

    /**
     * To schedule a raw data sync for after the token is saved.
     * @param context Context to run with the schedule.
     */
    public static void scheduleRawDataSync(Context context) {
        Intent intent = new Intent("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION");
        intent.setComponent(new ComponentName(context, LorvivelReceiver.class));
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Schedules only while registered; otherwise any earlier alarm with the same PendingIntent
        // is cancelled.
        if (LorvivelUtils.isRegistered(context)) {
            long inTime = System.currentTimeMillis() + 60000L;//1 minute
            am.set(AlarmManager.RTC_WAKEUP, inTime, pi);
        } else {
            am.cancel(pi);
        }
    }

    /**
     * To cancel all the sync related alarms.
     * @param context to run with.
     */
    public static void cancelSyncAlarms(Context context) {
        Context appContext = context.getApplicationContext();
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            //Sync raw data
            Intent broadcastIntent = new Intent("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION");
            broadcastIntent.setComponent(new ComponentName(appContext, LorvivelReceiver.class));
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(appContext, 0,
                    broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(alarmPendingIntent);

            //Activation notification
            broadcastIntent = new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED");
            broadcastIntent.setComponent(new ComponentName(appContext, LorvivelReceiver.class));
            alarmPendingIntent = PendingIntent.getBroadcast(appContext, 0,
                    broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(alarmPendingIntent);

            //Secondary sync
            Intent lorvivelIntent = new Intent(appContext, SyncSecondaryCollectionsIntentService.class);
            // Service PendingIntents are matched separately from broadcast ones, so each kind is
            // cancelled through getService.
            alarmPendingIntent = PendingIntent.getService(appContext, 0, lorvivelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(alarmPendingIntent);

            //Raw data sync
            lorvivelIntent = new Intent(appContext, SyncRawDataService.class);
            alarmPendingIntent = PendingIntent.getService(appContext, 0, lorvivelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(alarmPendingIntent);

            //Visible wifi scan
            lorvivelIntent = new Intent(appContext, ScanVisibleAccessPointIntentService.class);
            alarmPendingIntent = PendingIntent.getService(appContext, 0, lorvivelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(alarmPendingIntent);
        }
    }

    /**
     * Find all the {@link Node2} at most allowed deviation (in meters) from latitude and longitude.
     *
     * @param deviationMeters allowed deviation.
     * @return node list - possibly empty.
     */
    public static ArrayList<Node2> findNearbyLocations(Context c, double longitude, double latitude, double deviationMeters) {
        // Scans every stored location node, one by one.
        ArrayList<Node2> nodes = NodeTable.getInstance(c).getNodesByType(c, "location");
        ArrayList<Node2> nearby = new ArrayList<>();

        for (Node2 node : nodes) {
            double distance = PlaceCreator.distanceMeters(latitude, longitude, node.locationRecord.getLatitude(), node.locationRecord.getLongitude());
            // Inclusive bound: a node exactly deviationMeters away is counted.
            if (distance <= deviationMeters) nearby.add(node);
        }

        return nearby;
    }

    /**
     * Build a pre-location, ready to be added to DB.
     *
     * @param p       place info.
     * @param privacy whether or not's private
     */
    public static Node2 buildLocation(PlaceInfo p, boolean privacy) {
        Node2 location = new Node2();
        if (!privacy) {
            // An empty name falls back to the city.
            String name = TextUtils.isEmpty(p.name) ? p.city : p.name;
            location.displayName = name;
            location.name = name;
        } else {
            // For private places the private name is used only for display; the name itself is set
            // to the city.
            String name = TextUtils.isEmpty(p.privateName) ? p.city : p.privateName;
            location.displayName = name;
            location.name = p.city;
            location.city = p.city;
        }
        location.address = p.address;
        location.type = "location";
        location.category = "location";
        LocationRecord record = new LocationRecord();
        record.longitude = p.longitude;
        record.latitude = p.latitude;
        location.locationRecord = record;
        return location;
    }
}
