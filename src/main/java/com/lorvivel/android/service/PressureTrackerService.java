/*
 * Takes a pressure reading, an ambient temperature reading and the battery temperature for each
 * work intent, and stores each as a JSON event in MiscEventTable under its own event name.
 * onHandleIntent registers a listener for each sensor the device has and raises that sensor's
 * flag. Each listener unregisters itself after its first event, records it and clears its flag.
 * The battery value is read from the sticky battery broadcast without waiting. onHandleIntent then
 * polls both flags, and onDestroy unregisters both listeners again in case one never fired.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;

import com.lorvivel.android.database.MiscEventTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService that records pressure, ambient temperature and battery temperature.
 * The sensors it starts are pressure and ambient temperature; it waits until each started sensor reported once.
 */
public class PressureTrackerService extends IntentService {
    private SensorManager sensorManager;
    /**
     * Each flag is raised by onHandleIntent when its listener is registered and cleared by that
     * listener's callback; the wait loop at the end of onHandleIntent reads both.
     */
    private boolean pressureActive = false;
    private boolean temperatureActive = false;

    private SensorEventListener pressureListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Unregistering first makes this a one-shot listener, so only the first event of each
            // request is stored even at the fastest delivery rate.
            sensorManager.unregisterListener(this);
            try {
                JSONObject data = new JSONObject();
                data.put("pressure", event.values[0]);
                MiscEventTable.getInstance().recordEvent("pressure", data, getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pressureActive = false;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private SensorEventListener temperatureListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            sensorManager.unregisterListener(this);
            try {
                JSONObject data = new JSONObject();
                // Rounds to five decimal places: 23.456789 becomes 2345678.9, rounds to 2345679,
                // and divides back to 23.45679.
                data.put("temperature", Math.round(event.values[0] * 100000.0) / 100000.0);
                MiscEventTable.getInstance().recordEvent("ambient_temperature", data, getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            temperatureActive = false;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public PressureTrackerService() {
        super("PressureTrackerService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Each intent starts with both flags cleared, and a flag is raised only for a sensor that
        // exists, so a device lacking one sensor waits only for the other.
        pressureActive = false;
        temperatureActive = false;
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        Sensor pressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressure != null) {
            pressureActive = true;
            sensorManager.registerListener(pressureListener, pressure, SensorManager.SENSOR_DELAY_FASTEST);
        }

        // The ambient temperature sensor type needs API 14, so older devices skip it and their
        // flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Sensor temperature = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
            if (temperature != null) {
                temperatureActive = true;
                sensorManager.registerListener(temperatureListener, temperature, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }

        // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything, so the value is read once and synchronously.
        Intent myIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (myIntent != null) {
            int temperatureI = myIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 is stored as 31.2, and a
            // missing extra gives 0.0.
            float temperature = ((float)temperatureI) / 10;
            try {
                JSONObject data = new JSONObject();
                data.put("temperature", temperature);
                MiscEventTable.getInstance().recordEvent("battery_temperature", data, getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Returns only after every registered listener has reported. If a sensor never delivers an
        // event, this loop keeps the worker thread waiting. Interrupts are ignored and polling
        // continues.
        while (pressureActive || temperatureActive) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unregister call has its own try block, so a failure in the first does not skip the
        // second; one such failure is sensorManager still being null when no intent was handled.
        try {
            if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
                sensorManager.unregisterListener(pressureListener);
            }
        } catch (Exception e) {
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
                    sensorManager.unregisterListener(temperatureListener);
                }
            }
        } catch (Exception e) {
        }
    }
}
