package com.lorvivel.android.object.wakeup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.api.ActivityRecord;
import com.lorvivel.gms.BasePriority;

/**
 * Wakes location tracking when the user starts moving after a still spell: the first steps or
 * non-still activity after STILL_SPELL_MILLIS without any asks for an exact location, so the
 * engine learns that the user left the place.
 */
public class WakeupManager {

    /**
     * Fewer steps than this in one count are not taken as moving.
     */
    public static final int MIN_STEPS = 10;
    /**
     * Movement seen within this time of the last one is the same outing.
     */
    public static final long STILL_SPELL_MILLIS = 10 * 60 * 1000L;

    private static final String KEY_LAST_MOVEMENT = "KEY_WAKEUP_LAST_MOVEMENT";

    private static WakeupManager instance;

    public static synchronized WakeupManager getInstance() {
        if (instance == null) {
            instance = new WakeupManager();
        }
        return instance;
    }

    public void onStepsCounted(Context context, int steps) {
        if (steps >= MIN_STEPS) {
            onMovement(context, "steps: " + steps);
        }
    }

    public void onSensorEvent(Context context, ActivityRecord record) {
        if (record != null && record.type != DetectedActivity.STILL) {
            onMovement(context, "activity: " + record.type);
        }
    }

    /**
     * Returns whether this movement woke tracking up.
     */
    synchronized boolean onMovement(Context context, String cause) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        long lastMovement = preferences.getLong(KEY_LAST_MOVEMENT, 0);
        preferences.edit().putLong(KEY_LAST_MOVEMENT, now).apply();
        if (now - lastMovement < STILL_SPELL_MILLIS) {
            return false;
        }
        Logger.log(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.WAKEUP,
                "WakeupManager", "onMovement()", "Moving after a still spell, " + cause);
        LocationHelper.getInstance().requestLocationUpdate(context, BasePriority.PriorityLevel.PRIORITY_HIGH_ACCURACY);
        return true;
    }
}
