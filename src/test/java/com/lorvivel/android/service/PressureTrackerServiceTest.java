package com.lorvivel.android.service;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Waiting;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import com.lorvivel.android.database.MiscEventTable;
import com.lorvivel.android.object.EventData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Map;

/**
 * One reading of the barometer, the ambient thermometer and the battery's temperature, stored as
 * sensor rows for the sensors sync.
 */
@RunWith(AppTestRunner.class)
public class PressureTrackerServiceTest {

    @Test
    public void eachSensorReportsOnceIntoItsCollection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MiscEventTable.getInstance().clearAll(context);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        Sensor temperature = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        sensors.addSensor(pressure);
        sensors.addSensor(temperature);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 325));

        // Started as a device starts it: the intent goes to the service's worker thread, which waits for the sensors.
        Robolectric.buildService(PressureTrackerService.class, new Intent(context, PressureTrackerService.class)).create().startCommand(0, 1);
        Waiting.until("the sensors' listeners", 2000, () -> sensors.getListeners().size() >= 2);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[]{1013.25f}).build(), pressure);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(temperature).setValues(new float[]{21.1234567f}).build(), temperature);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[]{990f}).build(), pressure);

        Waiting.until("the readings stored", 2000, () -> MiscEventTable.getInstance().getEventsByCollection(context).size() >= 3);
        Map<String, EventData> rows = MiscEventTable.getInstance().getEventsByCollection(context);
        assertEquals(1, rows.get("pressure").items.length());
        assertEquals(1013.25, rows.get("pressure").items.getJSONObject(0).getDouble("pressure"), 0.01);
        assertEquals(21.12346, rows.get("ambient_temperature").items.getJSONObject(0).getDouble("temperature"), 0.00001);
        assertEquals(32.5, rows.get("battery_temperature").items.getJSONObject(0).getDouble("temperature"), 0.001);
    }
}
