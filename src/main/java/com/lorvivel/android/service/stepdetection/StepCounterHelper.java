/*
 * Samples the hardware step counter on demand and turns its since-boot total into per-minute step
 * logs. registerStepCounter, throttled to once every 20 s, registers a one-shot listener whose
 * first event saves the total and calls storeSteps; a delayed runnable removes the listener after
 * 500 ms either way. storeSteps, throttled to once a minute, sends the positive difference from
 * the previously seen total to StepsLoggingHandler, WakeupManager and Tracker. All state lives in
 * the com.lorvivel.steps_prefs file, which resetStepCounter clears to start over.
 */
package com.lorvivel.android.service.stepdetection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorvivel.android.database.StepsLoggingHandler;
import com.lorvivel.android.object.wakeup.WakeupManager;
import com.lorvivel.android.utils.Tracker;

public class StepCounterHelper {

    /**
     * Serialises registerStepCounter across threads so two callers cannot both pass the 20 s
     * check.
     */
    private static final Object lock = new Object();

    /**
     * Listener with no behaviour that resetStepCounterListener unregisters and registers again,
     * leaving it registered afterwards.
     */
    private static final SensorEventListener dummyListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // no-op
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // no-op
        }
    };

    @SuppressLint("ApplySharedPref")
    public static void registerStepCounter(final Context context) {
        synchronized (lock) {
            final Context appContext = context.getApplicationContext();
            final SharedPreferences prefs = appContext.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);

            // A missing key reads as 0, so the first call passes. For example, with the last
            // registration at 100,000 ms, a call at 115,000 ms gives 15,000 and returns, while one
            // at 121,000 proceeds.
            long lastRegisteredAt = prefs.getLong("KEY_LAST_REGISTERED_AT", 0);
            long now = System.currentTimeMillis();

            // Limit the Re-Registration of StepCounter to once in 20 seconds maximum.
            if (now - lastRegisteredAt > 20000L) {
                // The new time is committed before any sensor work, so later calls are throttled
                // from this point even if the sensor is then unavailable.
                prefs.edit().putLong("KEY_LAST_REGISTERED_AT", now).commit();
            } else {
                return;
            }

            final SensorManager sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager != null) {
                // Below API 19, or without the step-counter feature, the method returns silently
                // with the throttle timestamp already updated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {

                    checkProcessRestart(appContext);

                    final Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

                    final SensorEventListener listener = new SensorEventListener() {
                        @Override
                        public void onSensorChanged(SensorEvent sensorEvent) {
                            // The counter reports a float total since boot. It is stored as an
                            // int, and storeSteps derives the delta from it.
                            final int stepsSinceBoot = (int) sensorEvent.values[0];
                            prefs.edit().putInt("KEY_STEPS_SINCE_BOOT", stepsSinceBoot).commit();
                            storeSteps(appContext);

                            // Nullify Listener
                            sensorManager.unregisterListener(this, stepCounter);
                        }

                        @Override
                        public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        }
                    };

                    // Register StepCounter Listener
                    sensorManager.registerListener(listener, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);

                    // Unregister the listener and quit the helper thread after 500 ms.
                    final HandlerThread thread = new HandlerThread("LorvivelStepsHelper");
                    Looper looper = thread.getLooper();
                    if (looper == null) {
                        looper = appContext.getMainLooper();
                    }
                    // The cleanup runs on the helper thread's looper, or on the main looper when
                    // getLooper returns null.
                    Handler handler = new Handler(looper);
                    Runnable runnable = new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            sensorManager.unregisterListener(listener, stepCounter);
                            thread.quitSafely();
                        }
                    };
                    // If no counter event arrives within 500 ms, the listener is removed without a
                    // sample; if one did arrive, the listener has already unregistered itself.
                    handler.postDelayed(runnable, 500);
                }
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    private static void resetStepCounterListener(final Context context) {
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
                final Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                // Unregistering first keeps the dummy listener from being registered twice.
                sensorManager.unregisterListener(dummyListener, stepCounter);
                sensorManager.registerListener(dummyListener, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public static void resetStepCounter(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);
        // Clearing drops every key, including the last registration time and the stored counter,
        // so registerStepCounter passes its throttle and storeSteps treats the next total as a
        // fresh baseline. apply() updates the in-memory preferences at once, and
        // registerStepCounter reads those.
        prefs.edit().clear().apply();
        registerStepCounter(context);
    }

    @SuppressLint("ApplySharedPref")
    public static void storeSteps(Context context) {

        context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);

        long now = System.currentTimeMillis();
        // The one-minute gate measures from the last time steps were actually logged, since this
        // key is written only after a positive count.
        long lastTimeStored = prefs.getLong("KEY_LAST_STEPS_STORING_TIME", 0);
        // do not store the sample if it is too early
        if (now - lastTimeStored < 60000L) {
            return;
        }

        final int stepsSinceBoot = prefs.getInt("KEY_STEPS_SINCE_BOOT", 0);
        // With no stored counter the default equals the current total, which gives a zero
        // difference, so the first sample only sets the baseline.
        final int lastCounterStored = prefs.getInt("KEY_LAST_STEPS_COUNTER_STORED", stepsSinceBoot);

        int steps = -1;
        // Example: stored 1,200 and current 1,350 give 150 steps. After a reboot the counter
        // restarts, say stored 5,000 and current 40, so steps stays -1, nothing is logged and 40
        // becomes the new baseline.
        if ((stepsSinceBoot - lastCounterStored) > 0) {
            steps = stepsSinceBoot - lastCounterStored;
        }
        // rotate the current counter, if it is 0 it's the first time.
        prefs.edit().putInt("KEY_LAST_STEPS_COUNTER_STORED", stepsSinceBoot).commit();

        if (lastCounterStored == 0 || steps <= 0) {
            return;
        }

        // Save the current storing time
        prefs.edit().putLong("KEY_LAST_STEPS_STORING_TIME", now).commit();

        // Proceed with storing steps count
        long systemTimeRoundedToTheMinute = roundToMinute(now);
        // Steps are logged under the start of the current minute; the last argument is always 0
        // here.
        StepsLoggingHandler.getInstance().insertStepsLog(context, systemTimeRoundedToTheMinute, steps, 0);

        // Update Pedometer Wake-Up Manager
        WakeupManager.getInstance().onStepsCounted(context, steps);

        long lastTimeStoredRoundedToTheMinute;
        // The Tracker range runs from the minute of the previous logged sample to the current
        // minute. For example, last stored 125,000 ms and now 250,000 ms give 120,000 to 240,000.
        if (lastTimeStored == 0) {
            // It's our first storing in this run, so the last time stored in DB is one minute before
            lastTimeStored = now - 60000L;
            lastTimeStoredRoundedToTheMinute = roundToMinute(lastTimeStored);
        } else {
            lastTimeStoredRoundedToTheMinute = roundToMinute(lastTimeStored);
        }

        // Update the Pedometer Steps Channel in case steps were deducted.
        Tracker.getInstance(context.getApplicationContext()).updateMobileStepsChannelData(lastTimeStoredRoundedToTheMinute, systemTimeRoundedToTheMinute, steps);
    }

    private static long roundToMinute(long time) {
        // Integer division floors to a whole minute, so 125,999 becomes 120,000.
        return time / 60000L * 60000L;
    }

    @SuppressLint("ApplySharedPref")
    private static void checkProcessRestart(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);
        int pid = android.os.Process.myPid();
        // A missing PID reads as -1, so the first check after install or reset counts as a
        // restart. The current PID is committed before the comparison.
        int lastKnownPid = prefs.getInt("KEY_LAST_KNOWN_PROCESS", -1);
        prefs.edit().putInt("KEY_LAST_KNOWN_PROCESS", pid).commit();
        if (pid != lastKnownPid) {
            // A different PID means a new process, which re-registers the dummy listener with the
            // step counter.
            resetStepCounterListener(appContext);
        }
    }
}
