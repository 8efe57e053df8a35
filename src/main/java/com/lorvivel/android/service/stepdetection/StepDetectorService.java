/*
 * Base for step-detection services. handleIntent starts detection only when the subclass reports
 * its sensor present and the preference for its detector type is enabled; otherwise it broadcasts
 * that the sensor is missing. Subclasses call onStepDetected for each step, and the running count
 * then goes out in a STEPS_CHANGED broadcast restricted to this package, followed by
 * onStepsUpdated.
 */
package com.lorvivel.android.service.stepdetection;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvivel.android.service.BaseService;

public abstract class StepDetectorService extends BaseService {
    private int steps = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new StepDetectorBinder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // onCreate is final, so the count resets once per service instance and is never persisted.
        steps = 0;
    }

    protected void onStepDetected() {
        steps++;
        broadcastSteps();
    }

    private void broadcastSteps() {
        Intent stepsBroadcastIntent = new Intent("com.steps.STEPS_CHANGED");
        stepsBroadcastIntent.putExtra("step_detector_type", getDetectorType());
        stepsBroadcastIntent.putExtra("num_of_steps", steps);
        stepsBroadcastIntent.setPackage(this.getPackageName());
        sendBroadcast(stepsBroadcastIntent);
        onStepsUpdated();
    }

    protected abstract void onStepsUpdated();

    protected void broadcastSensorUnavailable() {
        Intent stepsBroadcastIntent = new Intent("com.steps.SENSOR_NOT_AVAILABLE");
        stepsBroadcastIntent.putExtra("step_detector_type", getDetectorType());
        stepsBroadcastIntent.setPackage(this.getPackageName());
        sendBroadcast(stepsBroadcastIntent);
    }

    protected abstract void startDetection();
    protected abstract void stopDetection();
    protected abstract int getDetectorType();
    protected abstract boolean isSensorAvailable();

    @Override
    protected void handleIntent(Intent intent) {
        // An available but disabled sensor does nothing and sends no broadcast.
        if (isSensorAvailable()) {
            if (StepSensorPrefs.isSensorEnabled(this, getDetectorType())) {
                startDetection();
            }
        } else {
            broadcastSensorUnavailable();
        }
    }

    public class StepDetectorBinder extends Binder {
    }
}
