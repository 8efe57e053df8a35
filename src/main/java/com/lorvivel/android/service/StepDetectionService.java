/*
 * Counts steps per wall-clock minute and stores each finished minute through StepsLoggingHandler,
 * also reporting the count to WakeupManager. onCreate starts a background HandlerThread and uses
 * the platform step detector sensor if the device has one, otherwise the custom pedometer service,
 * which signals each step by broadcast. Sensor events, step broadcasts and handler messages all
 * update stepCount and lastMinute under the service's lock. Counting moves from sensor to custom
 * when the sensor floods events, and back on the custom stop broadcast. Each onStartCommand posts
 * a message that flushes batched sensor events or closes a finished minute.
 */
package com.lorvivel.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.database.StepsLoggingHandler;
import com.lorvivel.android.object.wakeup.WakeupManager;
import com.lorvivel.android.service.stepdetection.CustomStepDetectorServiceWithWakelock;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.api.SdkPreferences;

@SuppressLint("NewApi")
public class StepDetectionService extends Service {
    private Looper handlerLooper;
    private ServiceHandler serviceHandler;
    private SensorManager sensorManager;
    private Sensor stepSensor;
    private SensorEventListener2 stepCountListener;
    private SensorEventListener2 timeOffsetListener;

    /**
     * Difference in milliseconds between wall-clock time and the sensor event clock.
     * Long.MIN_VALUE means it has not been measured yet, and the step listener drops events until
     * timeOffsetListener measures it.
     */
    private long timeOffset = Long.MIN_VALUE;
    /**
     * Start of the minute being counted, in epoch milliseconds, always a whole minute as produced
     * by toMinuteStart.
     */
    private long lastMinute;
    /**
     * Steps counted so far in lastMinute; they are written to the log only once a later minute
     * begins.
     */
    private int stepCount;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // start handler
        HandlerThread thread = new HandlerThread("StepDetectionService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        handlerLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(handlerLooper);

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "onCreate()", null);

        lastMinute = toMinuteStart(System.currentTimeMillis());
        stepCount = 0;
        timeOffset = Long.MIN_VALUE;

        // get step sensor feature
        boolean hasStepDetectorSensorFeature = NetworkUtils.hasStepDetector(this);
        DeviceStateTableHandler.getInstance().insert(this, DeviceStateTableHandler.buildValues("hasStepDetectorSensorFeature", String.valueOf(hasStepDetectorSensorFeature), Consts.Source.continuous.name()));

        if (hasStepDetectorSensorFeature) {
            startDefaultDetection();
        } else {
            startCustomDetection();
        }
    }

    private void startCustomDetection() {
        // If the custom pedometer is turned off in preferences, nothing is registered, so a device
        // without a step detector then counts no steps.
        if (SdkPreferences.getInstance(this).useCustomPedometer() == false) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.steps.STEPS_CHANGED");
        // Each STEPS_CHANGED broadcast counts one step at the current time with source 3, and the
        // stop action hands counting back to the sensor.
        registerAppReceiver(stepsChangedReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID");
        registerAppReceiver(stopCustomReceiver, filter1);

        Intent stepServiceIntent = new Intent(this, CustomStepDetectorServiceWithWakelock.class);
        startService(stepServiceIntent);

        // add to device_state table
        reportDeviceState("startCustom");
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "startCustomStepsDetection()", null);
    }

    private void startDefaultDetection() {
        if (timeOffsetListener == null) {
            timeOffsetListener = new SensorEventListener2() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                        // event.timestamp is in nanoseconds, and dividing twice by 1000 gives
                        // milliseconds. Example: a current time of 10,000,000 ms and a timestamp
                        // of 4,000,000,000 ns give 4000 ms and an offset of 9,996,000. The
                        // listener then unregisters itself, so the offset is measured once per
                        // start.
                        timeOffset = System.currentTimeMillis() - event.timestamp / 1000L / 1000L;

                        if (sensorManager != null) {
                            sensorManager.unregisterListener(timeOffsetListener);
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                @Override
                public void onFlushCompleted(Sensor sensor) {
                }
            };
        }

        if (stepCountListener == null) {
            stepCountListener = new SensorEventListener2() {
                private long lastBatchTime = Long.MIN_VALUE;
                private int batchCount = 0;
                private long lastFlush = 0;

                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                        if (timeOffset == Long.MIN_VALUE) {
                            return;
                        }

                        // With that offset, a later timestamp of 6,000,000,000 ns maps to 6000 +
                        // 9,996,000 = 10,002,000 ms.
                        long timestamp = event.timestamp / 1000L / 1000L + timeOffset;

                        // count batches
                        if (lastBatchTime > 0 && timestamp - lastBatchTime <= 10000L) {
                            // The window is anchored at its first event rather than sliding: every
                            // event within 10000 ms of lastBatchTime adds one to batchCount.
                            batchCount++;

                            // sensor not coalescing samples -> switch to custom step detector
                            if (batchCount > 30) {
                                // The 31st event inside one window triggers the switch when the
                                // custom pedometer is enabled, and that event is not recorded. If
                                // it is disabled, counting goes on and the check repeats for every
                                // further event in the window.
                                if (SdkPreferences.getInstance(getApplicationContext()).useCustomPedometer()) {
                                    stopDefaultDetector();
                                    // add to device_state table
                                    reportDeviceState("defaultToCustom");
                                    startCustomDetection();
                                    return;
                                }
                            }
                        } else {
                            // The initial Long.MIN_VALUE fails the > 0 test, so the first event
                            // opens a window, and any event more than 10000 ms after lastBatchTime
                            // starts a new one with count 1.
                            lastBatchTime = timestamp;
                            batchCount = 1;
                        }

                        recordSteps(timestamp, 0);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                @Override
                public void onFlushCompleted(Sensor sensor) {
                }
            };
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

        // If no default step detector sensor is returned, nothing is registered and this method
        // does not fall back to custom detection.
        if (stepSensor != null) {
            // stepCountListener gets a batching latency so events arrive in groups, while
            // timeOffsetListener uses latency 0 to get a prompt event for measuring the offset.
            int batchLatency = computeBatchLatency(stepSensor);
            sensorManager.registerListener(stepCountListener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL, batchLatency);
            sensorManager.registerListener(timeOffsetListener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL, 0);

            // add to device_state table
            reportDeviceState("startDefault");
            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "startAndroidStepDetectorSensor()", null);
        }

    }

    /**
     * Synchronized because sensor callbacks, the steps receiver and ServiceHandler all touch
     * stepCount and lastMinute. Example: with lastMinute 120000 and 5 steps, a step at 185000
     * falls in minute 3, not 2, so 5 steps are logged for 120000, lastMinute becomes 180000, and
     * stepCount ends at 1 for the new step.
     */
    private synchronized void recordSteps(long timestamp, int source) {
        // check if next minute
        long timestampMinutes = timestamp / 1000 / 60;
        long lastMinuteMinutes = lastMinute / 1000 / 60;

        if (lastMinuteMinutes != timestampMinutes) {
            long tLastMinute = toMinuteStart(timestamp);

            // A minute with no steps is never logged. tLastMinute can lie several minutes after
            // lastMinute when no steps came in between, and Tracker receives both bounds.
            if (stepCount != 0) {
                StepsLoggingHandler.getInstance().insertStepsLog(this, lastMinute, stepCount, source);
                WakeupManager.getInstance().onStepsCounted(this, stepCount);
                // Tracker
                Tracker.getInstance(getApplicationContext()).updateMobileStepsChannelData(lastMinute, tLastMinute, stepCount);
            }

            stepCount = 0;
            lastMinute = tLastMinute;
        }
        stepCount++;
    }

    private long toMinuteStart(long timestamp) {
        // Integer division drops everything below a minute: 185432 gives 185, then 3, then 180000.
        return timestamp / 1000 / 60 * 1000 * 60;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Takes the same lock as recordSteps, so a minute cannot be closed here while a step
            // is being added.
            synchronized (StepDetectionService.this) {
                // try flush first. If not, then log pedometer minute steps
                if (sensorManager != null && stepCountListener != null) {
                    // flush delivers the sensor's batched events to stepCountListener, which
                    // counts them through recordSteps; onFlushCompleted does nothing, so the flush
                    // is not awaited.
                    sensorManager.flush(stepCountListener);
                } else if (System.currentTimeMillis() / 1000 / 60 != lastMinute / 1000 / 60) {
                    // Without the sensor path, a message arriving in a later wall-clock minute
                    // logs the pending count with source 3 and starts the current minute; unlike
                    // recordSteps, this path does not update Tracker.
                    if (stepCount > 0) {
                        StepsLoggingHandler.getInstance().insertStepsLog(StepDetectionService.this, lastMinute, stepCount, 3);
                        WakeupManager.getInstance().onStepsCounted(StepDetectionService.this, stepCount);
                    }
                    stepCount = 0;
                    lastMinute = toMinuteStart(System.currentTimeMillis());
                }
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command only posts a message; detection itself is set up once in onCreate.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        serviceHandler.sendMessage(msg);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "onDestroy()", null);
        // Both stop methods run whichever mode is active: stopDefaultDetector checks for nulls and
        // resetCustomDetector ignores unregister failures.
        stopDefaultDetector();
        resetCustomDetector();
        handlerLooper.quit();
        super.onDestroy();
    }

    private void resetCustomDetector() {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "resetStepDetector()", null);
        // Steps pending for the current minute are discarded, not logged.
        stepCount = 0;
        // Unregistering a receiver that is not registered throws, so each call has its own try
        // block and the service stop that follows still runs.
        try {
            unregisterReceiver(stepsChangedReceiver);
        } catch (Exception x) {
        }

        try {
            unregisterReceiver(stopCustomReceiver);
        } catch (Exception x) {
        }

        Intent stepServiceIntent = new Intent(this, CustomStepDetectorServiceWithWakelock.class);
        stopService(stepServiceIntent);

        // add to device_state table
        reportDeviceState("endCustom");
    }

    private void stopDefaultDetector() {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "stopAndroidStepDetectorSensor()", null);
        stepCount = 0;

        if (sensorManager != null && stepCountListener != null) {
            sensorManager.unregisterListener(stepCountListener);
            sensorManager.unregisterListener(timeOffsetListener);
        }

        // Nulling these sends ServiceHandler to its non-sensor branch and makes
        // startDefaultDetection build a fresh stepCountListener with reset batch counters, while
        // timeOffsetListener is kept and reused.
        sensorManager = null;
        stepCountListener = null;
        // add to device_state table
        reportDeviceState("endDefault");
    }

    private BroadcastReceiver stepsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.steps.STEPS_CHANGED".equals(intent.getAction())) {
                recordSteps(System.currentTimeMillis(), 3);
            }
        }
    };

    private BroadcastReceiver stopCustomReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID".equals(intent.getAction())) {
                // Stops the custom service and its receivers, this one included, before
                // registering the sensor listeners again.
                resetCustomDetector();
                // add to device_state table
                reportDeviceState("customToDefault");
                startDefaultDetection();
            }
        }
    };

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LorvivelUtils.registerAppReceiver(this, receiver, filter);
    }

    private void reportDeviceState(String key) {
        // Each transition is written as a stepsService row whose value is the key, tagged with the
        // onChange source.
        DeviceStateTableHandler.getInstance().insert(this, DeviceStateTableHandler.buildValues("stepsService", key, Consts.Source.onChange.name()));
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "reportToDeviceState()", null);
    }

    /**
     * Returns microseconds for registerListener's maximum report latency: a third of the sensor's
     * reserved FIFO events, capped at 10, times 1,000,000. Example: 300 reserved events give
     * min(100, 10) = 10, or 10,000,000 µs; 12 give 4,000,000 µs; 2 give 0.
     */
    private static int computeBatchLatency(Sensor sensor) {
        // For this one manufacturer no batching is requested, so events are reported without
        // delay.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER))
            return 0;

        int maxEvents = sensor.getFifoReservedEventCount();
        if (maxEvents > 1) {
            return Math.min(maxEvents / 3, 10) * 1000 * 1000;
        } else {
            return 0;
        }
    }
}
