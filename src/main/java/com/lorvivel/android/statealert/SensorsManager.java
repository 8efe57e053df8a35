/*
 * Maps four sensor kinds to the system settings screen that turns each one on, and broadcasts a
 * state alert for each sensor that is off. notifyDisabledSensors checks Wi-Fi, mobile data,
 * location and Bluetooth in turn and calls broadcastSensorState once for each disabled one. A
 * broadcast goes out only with a non-null context and a registered user, and it is addressed to
 * the host's receiver when one is found. The position-based getters turn a list index into a
 * sensor type by matching enum ordinals against the map's keys. The single instance is built at
 * class load, and its map is filled once in the constructor.
 */
package com.lorvivel.android.statealert;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.resources.sensors.SensorType;

import java.util.HashMap;

public class SensorsManager {
    private static SensorsManager sInstance = new SensorsManager();
    /**
     * Holds the settings action for each sensor type, as put by the constructor; nothing else in
     * the class adds or removes entries.
     */
    private HashMap<SensorType, String> sensors = new HashMap<>();

    public static SensorsManager getInstance() {
        return sInstance;
    }

    private SensorsManager() {
        sensors.put(SensorType.wifi, android.provider.Settings.ACTION_WIFI_SETTINGS);
        // Mobile data has no dedicated screen here, so it opens the general settings page.
        sensors.put(SensorType.network, android.provider.Settings.ACTION_SETTINGS);
        sensors.put(SensorType.location, android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        sensors.put(SensorType.bluetooth, android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    /**
     * The checks are independent, so one call can send up to four broadcasts, and enabled sensors
     * send nothing; passing false asks receivers to keep the alert rather than remove it.
     */
    public void notifyDisabledSensors(Context context) {
        if (!NetworkUtils.isWifiEnabled(context)) broadcastSensorState(context, SensorType.wifi, false);
        if (!NetworkUtils.isMobileDataEnabled(context)) broadcastSensorState(context, SensorType.network, false);
        if (isLocationDisconnected(context)) broadcastSensorState(context, SensorType.location, false);
        if (!NetworkUtils.isBluetoothEnabled()) broadcastSensorState(context, SensorType.bluetooth, false);

    }

    /**
     * Reads position as an enum ordinal: values()[position] picks the type and the map returns its
     * action, or null if that type has no entry; negative positions return null.
     */
    public String getSensorAction(int position) {
        if (position >= 0 && position <= sensors.size()) {
            return sensors.get(SensorType.values()[position]);
        }
        return null;
    }

    public String getSensorName(SensorType sensorType) {
        return sensorType.name();
    }

    /**
     * Scans the map's keys for the type whose ordinal equals position, so only mapped types are
     * found; otherwise the result is null.
     */
    public String getSensorName(int position) {
        if (position >= 0 && position <= sensors.size()) {
            for (SensorType sensorName : sensors.keySet()) {
                if (position == sensorName.ordinal()) {
                    return sensorName.name();
                }
            }
        }
        return null;
    }

    /**
     * Works like getSensorName(int) but returns the enum constant itself instead of its name.
     */
    public SensorType getSensorType(int position) {
        if (position >= 0 && position <= sensors.size()) {
            for (SensorType sensorType : sensors.keySet()) {
                if (position == sensorType.ordinal()) {
                    return sensorType;
                }
            }
        }
        return null;
    }

    /**
     * The alert kind and the sensor travel as enum ordinals, so sender and receiver must agree on
     * the declaration order of Consts.LorvivelStateAlert and SensorType.
     */
    public void broadcastSensorState(Context context, SensorType sensorType, boolean shouldRemoveNotification) {
        if (context != null && LorvivelUtils.isRegistered(context)) {
            Intent intent = new Intent("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT");
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Sensor.ordinal());
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", sensorType.ordinal());
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", shouldRemoveNotification);
            // With a known host receiver the broadcast is made explicit; otherwise it goes out by
            // action string alone.
            ComponentName componentName = NetworkUtils.getHostStateReceiver(context.getApplicationContext());
            if (componentName != null) {
                intent.setComponent(componentName);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * From API 19 the LOCATION_MODE value is read, and a missing setting leaves the default OFF,
     * so it counts as disconnected; older versions treat a null or empty allowed-providers list as
     * off.
     */
    public boolean isLocationDisconnected(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return (mode == Settings.Secure.LOCATION_MODE_OFF);
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return TextUtils.isEmpty(locationProviders);
        }
    }
}
