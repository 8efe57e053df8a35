/*
 * Turns activity-recognition intents into ActivityRecord objects and spreads each one to storage,
 * tracking, step counting and wakeup handling. handleActivityIntent is the entry point: it checks
 * the intent and registration, calls extractActivity, and then reads and writes default
 * SharedPreferences keys that carry state between calls. These keys hold the last storing time,
 * the last detected type, a location-client failure flag and the last time a non-STILL activity
 * was seen. startActivityTracking and stopActivityTracking only pass request codes to the shared
 * GoogleApiClientWrapper.
 */
package com.lorvivel.gms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.android.database.RecognitionTableHandler;
import com.lorvivel.android.object.wakeup.WakeupManager;
import com.lorvivel.android.service.stepdetection.StepCounterHelper;
import com.lorvivel.android.utils.GoogleApiClientWrapper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.api.ActivityRecord;
import com.lorvivel.api.LorvivelManager2;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionHelper {

    /**
     * A null context is ignored; otherwise request code 4 goes to the wrapper singleton built from
     * this context.
     */
    public static void stopActivityTracking(Context context) {
        if (context == null) {
            return;
        }
        GoogleApiClientWrapper.getInstance(context).executeRequest(4);
    }


    /**
     * Steps run in a fixed order: guard checks, extraction, location-client recovery, a throttled
     * store, step storage, the not-still timestamp, WakeupManager, and last of all saving the
     * detected type.
     */
    @SuppressLint({"ApplySharedPref"})
    public static void handleActivityIntent(Context context, Intent intent) {
        Logger log = Logger.getInstance(context);
        if (intent == null) {
            log.log(Level.WARNING, Category.SERVICE, Type.AR, "LorvivelARHelper", "onHandleIntent()", "Received nullable intent (Activity Recognition)");
            return;
        }
        // For a logged-out user nothing is stored and KEY_LAST_ACTIVITY_DETECTED is left
        // unchanged, so the next registered intent is compared against the older type.
        if (!LorvivelUtils.isRegistered(context.getApplicationContext())) {
            log.log(Level.WARNING, Category.SERVICE, Type.AR, "LorvivelARHelper", "onHandleIntent()", "User logged out");
            return;
        }
        ActivityRecord record = extractActivity(context.getApplicationContext(), intent);

        // A null record means the intent had no recognition result or extraction threw; no
        // preference is touched and StepCounterHelper is not called.
        if (record == null) {
            return;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean locApiClientFailedEver = settings.getBoolean("KEY_LOC_GOOGLE_API_CLIENT_FAILED", false);
        Context appCtx = context.getApplicationContext();

        // Once the location client has failed, the next activity intent restarts background
        // services and clears the flag, but only while fine-location permission is held.
        if (locApiClientFailedEver) {

            boolean hasPermissionAccessFineLocation = ActivityCompat.checkSelfPermission(appCtx, Manifest.permission.ACCESS_FINE_LOCATION) == 0;
            if (hasPermissionAccessFineLocation) {
                // commit writes synchronously, so the cleared flag is persisted before
                // startBackgroundServices runs.
                settings.edit().putBoolean("KEY_LOC_GOOGLE_API_CLIENT_FAILED", false).commit();
                LorvivelManager2.getInstance().startBackgroundServices(appCtx);
            }
        }
        // With no stored time the default is the current time, so the difference is about 0 and
        // only a change of type can cause a store; with no stored type the comparison is against
        // STILL.
        long lastTimeActivityReceived = settings.getLong("LAST_ACTIVITY_STORING_TIME", System.currentTimeMillis());
        long activityRecordFrequency = System.currentTimeMillis() - lastTimeActivityReceived;
        // The comparison is with the last detected type, which is rewritten on every accepted
        // intent, not with the last stored type.
        boolean isNewActivity = settings.getInt("KEY_LAST_ACTIVITY_DETECTED", DetectedActivity.STILL) != record.type;
        // Example: last store at 10:00:00 and the same type arrives at 10:00:45, so 45000 < 60000
        // and nothing is stored; at 10:01:00 the difference reaches 60000 and the record is
        // stored.
        if (activityRecordFrequency >= 60000 || isNewActivity) {

            RecognitionTableHandler.getInstance().insert(context.getApplicationContext(), record);
            Tracker.getInstance(context.getApplicationContext()).updateActivityChannelData(record);
            settings.edit().putLong("LAST_ACTIVITY_STORING_TIME", System.currentTimeMillis()).apply();
        }
        // Steps are stored on every accepted intent, whether or not the one-minute throttle let
        // the record through.
        StepCounterHelper.storeSteps(context);
        if (record.type != DetectedActivity.STILL) {
            recordNotStillTime(context);
        }
        WakeupManager.getInstance().onSensorEvent(appCtx, record);
        settings.edit().putInt("KEY_LAST_ACTIVITY_DETECTED", record.type).apply();
    }

    /**
     * Builds the record from the most probable activity and returns null when the intent carries
     * no result or when parsing throws.
     */
    private static ActivityRecord extractActivity(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            boolean hasResult = ActivityRecognitionResult.hasResult(intent);
            if (hasResult) {
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                List<DetectedActivity> probableActivities = result.getProbableActivities();
                DetectedActivity activity = result.getMostProbableActivity();
                ActivityRecord activityRecord = ActivityRecord.create(context, activity.getType(), activity.getConfidence());
                // The full probable list is attached only when it has more than one entry; a
                // single entry duplicates the main type.
                if (probableActivities != null && probableActivities.size() > 1) {
                    activityRecord.setProbableActivities(probableActivities);
                }
                com.lorvivel.android.utils.Logger.log(context, Level.DEBUG, Category.DEFAULT, Type.AR, "LorvivelARHelper", "extractActivity()", activityRecord.startTime + " : " + activity.getType());

                // For ON_FOOT, the RUNNING and WALKING candidates, each with its own confidence,
                // become sub-records; other candidate types are dropped.
                if (activity.getType() == DetectedActivity.ON_FOOT) {
                    ArrayList<ActivityRecord> subActivityList = new ArrayList<>();
                    if (probableActivities != null) {
                        for (DetectedActivity probableActivity : probableActivities) {

                            int cur_type = probableActivity.getType();
                            if (cur_type == DetectedActivity.RUNNING || cur_type == DetectedActivity.WALKING) {
                                ActivityRecord subRecord = ActivityRecord.create(context, probableActivity.getType(), probableActivity.getConfidence());
                                subActivityList.add(subRecord);
                            }
                        }
                    }
                    // The sub-list is always set for ON_FOOT, even as an empty list when no
                    // RUNNING or WALKING candidate exists or the probable list is null.
                    activityRecord.setSubActivityList(subActivityList);
                }

                return activityRecord;
            }
        } catch (Exception e) {
            // Any exception is logged and turned into null, so the caller skips all further
            // processing for this intent.
            com.lorvivel.android.utils.Logger.getInstance(context).logException(Level.ERROR, Category.RECEIVER, "LorvivelARHelper", "extractActivity()", e);
            return null;
        }
        return null;
    }


    /**
     * Saves the current epoch time in milliseconds under a separate key; STILL records never
     * update it.
     */
    private static void recordNotStillTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong("com.lorvivel.android.KEY_LAST_TIME_NOT_STILL_ACTIVITY_WAS_DETECTED", System.currentTimeMillis()).apply();
    }

    public static void startActivityTracking(Context context) {
        if (context == null) {
            return;
        }
        // Request code 6 is sent to the same wrapper that receives code 4 when tracking stops.
        GoogleApiClientWrapper.getInstance(context).executeRequest(6);
    }

}
