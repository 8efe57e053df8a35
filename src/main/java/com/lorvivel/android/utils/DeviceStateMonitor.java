/*
 * Reads device conditions such as connectivity, radios, battery, power modes, location providers
 * and storage, and turns each into a state row built by DeviceStateTableHandler.buildValues from a
 * state name, a value and a source. Each per-state reader can insert its own row, but
 * logAllDeviceStates calls them with shouldLog false, removes the null results and inserts the
 * rest in one batch. It then adds a storage row and saves the time of the run in SdkPreferences.
 * logDeviceState is the shared single-row insert path, and saveDeviceStateAsync runs it on a new
 * thread.
 */
package com.lorvivel.android.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.net.ConnectivityManagerCompat;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.database.LorvivelDatabaseHelper;
import com.lorvivel.api.SdkPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each xValues method returns a state row, or null when that state cannot be read. When shouldLog
 * is true, it also inserts the row through logDeviceState.
 */
public class DeviceStateMonitor {

    /**
     * Reads the mobile_data setting from Settings.Secure before API 17 and from Settings.Global
     * from 17 on. The default of -1 lets a missing setting be told apart from off. Only 1 and 0
     * map to a row; any other value, including the -1 left by a missing resolver, gives null.
     */
    private static ContentValues mobileDataValues(Context context, boolean shouldLog) {
        final Context appContext = context.getApplicationContext();
        String value;
        int state = -1;
        ContentResolver resolver = appContext.getContentResolver();
        if (resolver != null) {
            if (Build.VERSION.SDK_INT < 17) {
                state = Settings.Secure.getInt(resolver, "mobile_data", -1);
            } else {
                state = Settings.Global.getInt(resolver, "mobile_data", -1);
            }
        }
        switch (state) {
            case 1:
                value = "on";
                break;
            case 0:
                value = "off";
                break;
            default:
                return null;
        }
        // Example: a setting of 0 yields the row mobileData, off, with the continuous source.
        ContentValues values = DeviceStateTableHandler.buildValues("mobileData", value, Consts.Source.continuous.name());
        if (shouldLog) {
            logDeviceState(appContext, values);
        }
        return values;
    }

    static ContentValues batteryValues(Context context, boolean shouldLog) {
        final Context appContext = context.getApplicationContext();
        // Registering a null receiver for the sticky battery broadcast subscribes to nothing and
        // only returns the last broadcast Intent. If that Intent is null, the method returns null.
        Intent batteryStatus = appContext.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (batteryStatus != null) {
            String value;
            float level = (float) batteryStatus.getIntExtra("level", -1);
            // Level and scale are divided as floats, so the comparison is on a fraction. Level 10
            // of scale 100 gives 0.10, which is below 0.15, so the value is low; level 50 gives
            // 0.50, so the value is ok.
            if (level / ((float) batteryStatus.getIntExtra("scale", -1)) < 0.15f) {
                value = "low";
            } else {
                value = "ok";
            }
            ContentValues values = DeviceStateTableHandler.buildValues("battery", value, Consts.Source.continuous.name());
            if (shouldLog) {
                logDeviceState(appContext, values);
            }
            return values;
        }
        return null;
    }

    /**
     * Never returns null, because with no resolver the mode is reported as off. Before API 17 the
     * flag comes from Settings.System, later from Settings.Global, and only the value 1 counts as
     * on.
     */
    static ContentValues airplaneModeValues(Context context, boolean shouldLog) {
        final Context appContext = context.getApplicationContext();
        boolean enabled;
        ContentResolver resolver = appContext.getContentResolver();
        String stateName = "airplaneMode";
        if (resolver != null) {
            if (Build.VERSION.SDK_INT < 17) {
                enabled = Settings.System.getInt(resolver, "airplane_mode_on", 0) == 1;
            } else {
                enabled = Settings.Global.getInt(resolver, "airplane_mode_on", 0) == 1;
            }
        } else {
            enabled = false;
        }
        ContentValues values = DeviceStateTableHandler.buildValues(stateName, enabled ? "on" : "off", Consts.Source.continuous.name());
        if (shouldLog) {
            logDeviceState(appContext, values);
        }
        return values;
    }

    /**
     * Returns null on a device without a Bluetooth adapter; otherwise a row is always built.
     */
    static ContentValues bluetoothValues(Context context, boolean shouldLog) {
        final Context appContext = context.getApplicationContext();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        String value;
        // 10 and 13 are the adapter's off and turning-off states, and 11 and 12 its turning-on and
        // on states, so a transition already reports its target. Any other state becomes unknown.
        switch (adapter.getState()) {
            case 10:
            case 13:
                value = "off";
                break;
            case 11:
            case 12:
                value = "on";
                break;
            default:
                value = "unknown";
                break;
        }
        ContentValues values = DeviceStateTableHandler.buildValues("bluetooth", value, Consts.Source.continuous.name());
        if (shouldLog) {
            logDeviceState(appContext, values);
        }
        return values;
    }

    /**
     * Returns null when the Wi-Fi service is unavailable. Enabling counts as on and disabling as
     * off. Any other state, such as the unknown state, keeps the initial value unknown.
     */
    static ContentValues wifiValues(Context context, boolean shouldLog) {
        final Context appContext = context.getApplicationContext();
        WifiManager mgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (mgr == null) {
            return null;
        }
        String value = "unknown";
        switch (mgr.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_DISABLING:
                value = "off";
                break;
            case WifiManager.WIFI_STATE_ENABLED:
            case WifiManager.WIFI_STATE_ENABLING:
                value = "on";
                break;
        }
        ContentValues values = DeviceStateTableHandler.buildValues("wifi", value, Consts.Source.continuous.name());
        if (shouldLog) {
            logDeviceState(appContext, values);
        }
        return values;
    }

    /**
     * Records the enabled location providers as a JSON array string, for example
     * ["gps","network"]. Only a missing LocationManager gives null. If listing the providers
     * throws or finds none, the row still holds the empty array [].
     */
    static ContentValues locationValues(Context context, boolean shouldLog) {
        final Context appContext = context.getApplicationContext();
        LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();

        List<String> providers;
        try {
            providers = lm.getProviders(true);
        } catch (Exception e) {
            e.printStackTrace();
            providers = null;
        }
        if (providers != null && providers.size() > 0) {
            for (String provider : providers) {
                jsonArray.put(provider);
            }
        }
        ContentValues values = DeviceStateTableHandler.buildValues("enabledLocationProviders", jsonArray.toString(), Consts.Source.continuous.name());
        if (shouldLog) {
            logDeviceState(appContext, values);
        }
        return values;
    }

    /**
     * Builds a JSON summary of the active network and stores it under telephonyServiceState with
     * the caller's source, so this row can carry a source other than continuous. Returns null when
     * there is no ConnectivityManager or when building the JSON throws a JSONException.
     */
    public static ContentValues telephonyValues(Context context, Consts.Source source, boolean shouldLog) {
        final Context appContext = context.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        try {
            JSONObject jo = new JSONObject();
            // Out of service means there is no active network, or both NetworkUtils checks fail.
            // In that case only serviceState and roaming false are written, with no type or
            // operatorName keys.
            if (info == null ||
                    (!NetworkUtils.isNetworkAvailable(appContext)
                            && !NetworkUtils.isMobileDataEnabled(appContext))) {
                jo.put("serviceState", "outOfService");
                jo.put("roaming", false);
            } else {
                jo.put("serviceState", "inService");
                jo.put("type", info.getTypeName());
                // The network's extra info serves as the operator name. Double quotes are
                // stripped, so a quoted "home" is stored as home. An empty or null value is passed
                // to put unchanged.
                String name = info.getExtraInfo();
                if (!TextUtils.isEmpty(name)) {
                    name = name.replace("\"", "");
                }
                jo.put("operatorName", name);
                jo.put("roaming", info.isRoaming());
            }
            // Add data background restriction status
            jo.put("background_data", dataRestrictionStatus(connectivityManager));
            ContentValues values = DeviceStateTableHandler.buildValues("telephonyServiceState", jo.toString(), source.name());
            if (shouldLog) {
                logDeviceState(appContext, values);
            }
            return values;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the API 24 restrict-background query when it is available and a connectivity-based
     * estimate otherwise.
     */
    private static String dataRestrictionStatus(ConnectivityManager connectivityManager) {
        if (Build.VERSION.SDK_INT >= 24) {
            return modernDataRestrictionStatus(connectivityManager);
        } else {
            return legacyDataRestrictionStatus(connectivityManager);
        }
    }

    /**
     * Without a restrict-background query, the status is inferred from the active network alone.
     * Connected maps to the DISABLED text, present but not connected maps to ENABLED, and no
     * active network gives the not-metered text.
     */
    private static String legacyDataRestrictionStatus(ConnectivityManager connectivityManager) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        String restrictionStatus;
        if (info != null) {
            if (info.isConnected()) {
                restrictionStatus = "RESTRICT_BACKGROUND_STATUS_DISABLED";
            } else {
                restrictionStatus = "RESTRICT_BACKGROUND_STATUS_ENABLED";
            }
        } else {
            restrictionStatus = "NOT METERED NETWORK OR NO CONNECTION";
        }
        return restrictionStatus;
    }

    /**
     * A restriction status is looked up only for a metered active network; otherwise the
     * not-metered text is returned. A code that matches none of the three known constants is kept
     * with its number, for example NEW RESTRICTION ID 4.
     */
    private static String modernDataRestrictionStatus(ConnectivityManager connectivityManager) {
        String status;
        if (ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager)) {
            int restrictionStatus = ConnectivityManagerCompat.getRestrictBackgroundStatus(connectivityManager);
            switch (restrictionStatus) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    status = "RESTRICT_BACKGROUND_STATUS_DISABLED";
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    status = "RESTRICT_BACKGROUND_STATUS_ENABLED";
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    status = "RESTRICT_BACKGROUND_STATUS_WHITELISTED";
                    break;
                default:
                    status = "NEW RESTRICTION ID " + restrictionStatus;
                    break;
            }
        } else {
            status = "NOT METERED NETWORK OR NO CONNECTION";
        }
        return status;
    }


    /**
     * The four PowerManager readers share one shape. Below API 23 they return null, which
     * logAllDeviceStates then drops. From 23 on they record one PowerManager boolean as on or off
     * under the caller's source. This one checks whether this app's own package is exempt from
     * battery optimizations.
     */
    private static ContentValues ignoringBatteryOptimizationValues(Context context, Consts.Source source, boolean shouldLog) {
        if (Build.VERSION.SDK_INT >= 23) {
            context = context.getApplicationContext();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null)
                return null;
            ContentValues values = DeviceStateTableHandler.buildValues("ignoringBatteryOptimization",
                    powerManager.isIgnoringBatteryOptimizations(context.getPackageName()) ? "on" : "off",
                    source.name());
            if (shouldLog) {
                logDeviceState(context, values);
            }
            return values;
        }
        return null;
    }


    /**
     * Records PowerManager.isInteractive as on or off.
     */
    private static ContentValues deviceInteractiveValues(Context context, Consts.Source source, boolean shouldLog) {
        if (Build.VERSION.SDK_INT >= 23) {
            context = context.getApplicationContext();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null)
                return null;
            ContentValues values = DeviceStateTableHandler.buildValues("deviceInteractive",
                    powerManager.isInteractive() ? "on" : "off",
                    source.name());
            if (shouldLog) {
                logDeviceState(context, values);
            }
            return values;
        }
        return null;
    }



    /**
     * Records whether the device is in idle (Doze) mode.
     */
    private static ContentValues deviceIdleValues(Context context, Consts.Source source, boolean shouldLog) {
        if (Build.VERSION.SDK_INT >= 23) {
            context = context.getApplicationContext();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null)
                return null;
            ContentValues values = DeviceStateTableHandler.buildValues("deviceIdle",
                    powerManager.isDeviceIdleMode() ? "on" : "off",
                    source.name());
            if (shouldLog) {
                logDeviceState(context, values);
            }
            return values;
        }
        return null;
    }


    /**
     * Records the battery saver flag from isPowerSaveMode under the state name devicePowerMode.
     */
    private static ContentValues devicePowerSaveValues(Context context, Consts.Source source, boolean shouldLog) {
        if (Build.VERSION.SDK_INT >= 23) {
            context = context.getApplicationContext();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null)
                return null;
            ContentValues values = DeviceStateTableHandler.buildValues("devicePowerMode",
                    powerManager.isPowerSaveMode() ? "on" : "off",
                    source.name());
            if (shouldLog) {
                logDeviceState(context, values);
            }
            return values;
        }
        return null;
    }


    /**
     * Builds a storageData row holding a JSON array. The first entry describes the lorvivel.db
     * database file, with its size in megabytes and the total row count. The second is the summed
     * size of all files under the app's data directory. If the package lookup fails, the array
     * holds only the database entry, and the row is still inserted.
     */
    private static void logStorageData(Context context) {
        final Context appContext = context.getApplicationContext();
        JSONArray storageArray = new JSONArray();
        File file = appContext.getDatabasePath("lorvivel.db");
        // File.length() returns 0 when the database file does not exist, so the size entry is then
        // 0.0.
        JSONObject obj = buildSizeObject(file.getPath() + "\\" + file.getName(), file.length(), true);
        try {
            obj.put("rows", LorvivelDatabaseHelper.getTotalRowCount(appContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storageArray.put(obj);
        try {
            // The total sums plain file lengths only, because listFilesRecursive returns files and
            // not directories.
            List<File> list = listFilesRecursive(new File(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).applicationInfo.dataDir));
            long folderSize = 0;
            for (int i = 0; i < list.size(); i++) {
                File f = list.get(i);
                folderSize += f.length();
            }
            storageArray.put(buildSizeObject("totalFolderSize", folderSize, true));
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        ContentValues values = DeviceStateTableHandler.buildValues("storageData", storageArray.toString(), Consts.Source.continuous.name());
        // This row is inserted directly, without the debug log that logDeviceState writes.
        DeviceStateTableHandler.getInstance().insert(appContext, values);
    }

    /**
     * Builds one JSON entry holding a name and a size. The name key is file, or db_table when
     * isFile is false, and a non-file size is kept as the raw number. On a JSONException the
     * partly filled object is returned.
     */
    private static JSONObject buildSizeObject(String name, long size, boolean isFile) {
        JSONObject obj = new JSONObject();
        try {
            obj = new JSONObject();
            String fileStr = "file";
            if (!isFile) {
                fileStr = "db_table";
            }
            obj.put(fileStr, name);
            String sizeStr = "size";
            // File sizes are stored in megabytes rounded to three decimals
            double sizeValue = size;
            if (isFile) {
                // Example: 1,500,000 bytes / 1,048,576 = 1.43051..., times 1000 rounds to 1431, so
                // 1.431 is stored.
                sizeValue = Math.round((((double) size) / 1048576.0d) * 1000.0d) / 1000.0d;
            }
            obj.put(sizeStr, sizeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Flattens a directory tree, depth first, into a list of its plain files; directories
     * themselves are not listed. listFiles returns null for a non-directory or on an I/O error,
     * which yields an empty list. An exception on one entry skips only that entry.
     */
    private static List<File> listFilesRecursive(File file) {
        List<File> list = new ArrayList<>();
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                try {
                    if (f.isDirectory()) {
                        list.addAll(listFilesRecursive(f));
                    } else {
                        list.add(f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Reads nothing from the system and never returns null.
     */
    private static ContentValues deviceValues(Context context, boolean shouldLog) {
        ContentValues values = DeviceStateTableHandler.buildValues("device", "on", Consts.Source.continuous.name());
        if (shouldLog) {
            logDeviceState(context.getApplicationContext(), values);
        }
        return values;
    }

    /**
     * Stores whether fine location permission is granted as the string true or false. Never
     * returns null.
     */
    private static ContentValues locationPermissionValues(Context context, boolean shouldLog) {
        final Context appContext = context.getApplicationContext();
        ContentValues values = DeviceStateTableHandler.buildValues("locationPermissionGranted",
                String.valueOf(ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED),
                Consts.Source.continuous.name());
        if (shouldLog) {
            // This inserts directly when logging, without the debug log that logDeviceState
            // writes.
            DeviceStateTableHandler.getInstance().insert(appContext, values);
        }
        return values;
    }


    /**
     * Calls every reader with shouldLog false so that no row is inserted on its own, then writes
     * the collected rows in one insertAll call. The eleven network, radio, battery and power
     * readers run only when shouldSendBackgroundLogForce is true. The location-permission and
     * Wi-Fi rows are added on every call.
     */
    public static void logAllDeviceStates(Context context) {
        final Context appContext = context.getApplicationContext();
        List<ContentValues> valuesToInsert = new ArrayList<>(14);
        if (SdkPreferences.getInstance(appContext).shouldSendBackgroundLogForce()) {
            valuesToInsert.add(locationValues(appContext, false));
            valuesToInsert.add(bluetoothValues(appContext, false));
            valuesToInsert.add(airplaneModeValues(appContext, false));
            valuesToInsert.add(batteryValues(appContext, false));
            valuesToInsert.add(mobileDataValues(appContext, false));
            valuesToInsert.add(telephonyValues(appContext, Consts.Source.continuous, false));
            valuesToInsert.add(deviceValues(appContext, false));
            valuesToInsert.add(ignoringBatteryOptimizationValues(appContext, Consts.Source.continuous, false));
            valuesToInsert.add(devicePowerSaveValues(appContext, Consts.Source.continuous, false));
            valuesToInsert.add(deviceIdleValues(appContext, Consts.Source.continuous, false));
            valuesToInsert.add(deviceInteractiveValues(appContext, Consts.Source.continuous, false));
        }
        valuesToInsert.add(locationPermissionValues(appContext, false));
        valuesToInsert.add(wifiValues(appContext, false));

        // Drop the states that could not be read
        while (valuesToInsert.remove(null)) {
        }
        // List.remove(Object) deletes one null per pass and returns false once none remain. The
        // loop above therefore leaves only real rows for insertAll.
        DeviceStateTableHandler.getInstance().insertAll(appContext, valuesToInsert);
        logStorageData(appContext);
        // The run time is saved in milliseconds since the epoch, after the batch and the storage
        // row have been written.
        SdkPreferences.getInstance(appContext).putLong("KEY_LOG_DEVICE_STATE", System.currentTimeMillis());
    }

    /**
     * Ignores a null row, so callers can pass a reader's result directly. Each insert is preceded
     * by a DEBUG log of the row's state_name.
     */
    public static void logDeviceState(Context context, ContentValues values) {
        if (values != null) {
            final Context appContext = context.getApplicationContext();
            Logger.log(appContext, Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.STATE, "DeviceStateMonitorService", "logDeviceState()", "stateName: " + values.getAsString("state_name"));
            DeviceStateTableHandler.getInstance().insert(appContext, values);
        }
    }

    /**
     * Returns at once and runs logDeviceState on a new thread for each call, so separate calls may
     * insert in either order.
     */
    public static void saveDeviceStateAsync(final Context context, final ContentValues values) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                DeviceStateMonitor.logDeviceState(appContext, values);
            }
        }).start();
    }

}
