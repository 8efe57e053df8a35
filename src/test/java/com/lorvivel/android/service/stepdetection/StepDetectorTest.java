package com.lorvivel.android.service.stepdetection;

import com.galtarel.shamir.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(AppTestRunner.class)
public class StepDetectorTest {

    private int steps;

    private int feed(int type, float amplitude, int samples) {
        StepDetector detector = new StepDetector();
        steps = 0;
        detector.addListener(() -> steps++);
        Sensor sensor = ShadowSensor.newInstance(type);
        for (int i = 0; i < samples; i++) {
            float x = 9.81f + amplitude * (float) Math.sin(i * Math.PI / 10); // 20 samples a stride
            SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{x, 0f, 0f}).build();
            detector.onSensorChanged(event);
        }
        return steps;
    }

    @Test
    public void walkingCountsOneStepPerStrideAfterTheFirstSwing() {
        int counted = feed(Sensor.TYPE_ACCELEROMETER, 5f, 200);
        assertTrue("steps: " + counted, counted >= 8 && counted <= 10);
    }

    @Test
    public void smallSwingsAndOtherSensorsCountNothing() {
        assertEquals(0, feed(Sensor.TYPE_ACCELEROMETER, 1f, 200));
        assertEquals(0, feed(Sensor.TYPE_GYROSCOPE, 5f, 200));
    }
}
