/*
 * Counts steps from the accelerometer as detector type 1. startDetection builds one StepDetector
 * with its threshold taken from the saved sensitivity and registers it for accelerometer events.
 * Each step it reports goes through stepListener to the base class's onStepDetected, which
 * increments the count and broadcasts it. stopDetection unregisters that same detector instance.
 */
package com.lorvivel.android.service.stepdetection;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvivel.android.utils.Logger;

public class CustomStepDetectorService extends StepDetectorService {
    private StepDetector detector;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new CustomStepDetectorBinder();
    }
    @Override
    protected int getDetectorType() {
        // Type 1 selects this detector's enabled flag in StepSensorPrefs and is sent in the base
        // class's broadcasts.
        return 1;
    }
    public class CustomStepDetectorBinder extends StepDetectorService.StepDetectorBinder {
    }

    @Override
    protected void onStepsUpdated() {
        // do nothing
    }

    @Override
    protected void startDetection() {

        // The detector is built only once per service instance, so the sensitivity read here
        // applies until the service is recreated; later starts reuse it.
        if (detector == null) {
            detector = new StepDetector();
            detector.addListener(stepListener);
            detector.setThreshold(StepSensorPrefs.getSensitivity(this));
        }

        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The four-argument overload exists from API 19, and its last argument is the maximum
        // report latency in microseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // allow batching with a maximum report latency of 10 seconds
            sensorManager.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, 10000000);
        } else {
            sensorManager.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "startStepsDetection()", null);
    }

    @Override
    protected void stopDetection() {
        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        sensorManager.unregisterListener(detector);
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "stopStepsDetection()", null);
    }

    @Override
    protected boolean isSensorAvailable() {

        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        Sensor stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Availability means only that a default accelerometer exists; the base class broadcasts
        // SENSOR_NOT_AVAILABLE when this returns false.
        return stepSensor != null;
    }

    /**
     * Field initialisers run at construction, so stepListener is set before startDetection passes
     * it to the detector.
     */
    private StepListener stepListener = new StepListener(){
        @Override
        public void onStep() {
            onStepDetected();
        }
    };

}
