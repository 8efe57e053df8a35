/*
 * Reads per-detector settings from the sensors preference file.
 */
package com.lorvivel.android.service.stepdetection;

import android.content.Context;
import android.content.SharedPreferences;

public class StepSensorPrefs {
    public static boolean isSensorEnabled(Context context, int sensorType) {
        SharedPreferences prefs = context.getSharedPreferences("sensors", Context.MODE_PRIVATE);
        // The key is "sensor" plus the type, such as sensor2; an unset key means enabled.
        return prefs.getBoolean("sensor" + sensorType, true);
    }

    public static float getSensitivity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sensors", Context.MODE_PRIVATE);
        // Defaults to 10, matching StepDetector's initial threshold.
        return prefs.getFloat("sensitivity", 10f);
    }
}
