package com.lorvivel.android.service.stepdetection;

import com.galtarel.shamir.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lorvivel.android.database.StepsLoggingHandler;
import com.lorvivel.android.service.ScanJobService;
import com.lorvivel.android.service.StepDetectionService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Steps from the device's sensors to the steps table: the hardware step detector through
 * StepDetectionService, and the step counter that the scan job reads through StepCounterHelper.
 */
@RunWith(AppTestRunner.class)
public class StepRowsTest {

    private Context context;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        StepsLoggingHandler.getInstance().clearAll(context);
    }

    private Sensor addSensor(int type, String feature) {
        shadowOf(context.getPackageManager()).setSystemFeature(feature, true);
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, long nanos, float value) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setTimestamp(nanos).setValues(new float[]{value}).build());
    }

    @Test
    public void eachFinishedMinuteOfDetectedStepsIsLogged() throws Exception {
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR, PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
        Robolectric.buildService(StepDetectionService.class).create().startCommand(0, 1);
        long minute = 60_000_000_000L;
        // The first step sets the sensor's clock; four steps (one batch) in the next minute, then one later.
        send(detector, 10 * minute, 1f);
        for (int i = 0; i < 4; i++)
            send(detector, 11 * minute, 1f);
        send(detector, 13 * minute, 1f);

        JSONArray rows = StepsLoggingHandler.getInstance().queryLatestBatch(context, null).items;
        JSONObject last = rows.getJSONObject(rows.length() - 1);
        assertEquals(4, last.getInt("steps"));
        assertEquals(0, last.getInt("filterApplied"));
    }

    @Test
    public void theScanJobReadsTheStepCounterAndLogsTheStepsSinceTheLastReading() throws Exception {
        Sensor counter = addSensor(Sensor.TYPE_STEP_COUNTER, PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        ScanJobService job = Robolectric.setupService(ScanJobService.class);
        job.onStartJob(null);
        send(counter, 1, 1000f);
        // The first reading is only the baseline.
        assertNull(StepsLoggingHandler.getInstance().queryLatestBatch(context, null));

        // Half a minute later (the counter is read at most every 20 s) the job reads it again.
        SharedPreferences prefs = context.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("KEY_LAST_REGISTERED_AT", System.currentTimeMillis() - 30000).commit();
        job.onStartJob(null);
        send(counter, 2, 1080f);
        JSONArray rows = StepsLoggingHandler.getInstance().queryLatestBatch(context, null).items;
        assertEquals(80, rows.getJSONObject(0).getInt("steps"));

        // Read again at once: the second registration is held back, nothing more is read.
        job.onStartJob(null);
        send(counter, 3, 1200f);
        assertEquals(1, StepsLoggingHandler.getInstance().queryLatestBatch(context, null).items.length());
    }
}
