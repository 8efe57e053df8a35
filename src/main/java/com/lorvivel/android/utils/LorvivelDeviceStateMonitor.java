/*
 * Keeps one DeviceState snapshot, loaded from default shared preferences under
 * "state_monitor_string" when the singleton is built, and compares fresh device readings against
 * it whenever trigger is called. Each trigger runs on its own thread, and a static lock lets only
 * one check at a time touch the snapshot and storage. The query methods return a row only for a
 * reading that differs from the snapshot, updating the snapshot as they go, and those rows are
 * batch-inserted into the device state table. The charging and connectivity checks report changes
 * as booleans and push them to Tracker, server sync and the visible access points table. The
 * snapshot is written back to preferences only when something changed.
 */
package com.lorvivel.android.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.database.VisibleAccessPointsTableHandler;
import com.lorvivel.android.object.DeviceState;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Monitor device state changes.
 */
public class LorvivelDeviceStateMonitor {

    /**
     * Tag passed with every exception this class logs.
     */
    private static final String TAG = "LorvivelDeviceStateMonitor";

    /**
     * Created once; later getInstance calls only replace the context reference.
     */
    private static LorvivelDeviceStateMonitor instance;

    /**
     * Static monitor that serializes the trigger threads, so two checks never read and update the
     * snapshot at the same time.
     */
    private static final Object lock = new Object();

    /**
     * Device state.
     */
    private DeviceState state;

    /**
     * Application context used by trigger's background thread; replaced on every getInstance call.
     */
    private SoftReference<Context> contextRef;

    /**
     * Getting singleton instance.
     */
    public static LorvivelDeviceStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new LorvivelDeviceStateMonitor(context.getApplicationContext());
        }
        // Reassigned even when the instance already exists, so trigger always uses the most recent
        // caller's application context.
        instance.contextRef = new SoftReference<>(context.getApplicationContext());
        return instance;
    }

    private LorvivelDeviceStateMonitor(Context context) {
        // Restores the saved snapshot so that comparisons carry on across process restarts instead
        // of reporting everything as changed.
        String stateAsString = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("state_monitor_string", "");
        state = DeviceState.parse(stateAsString);
    }

    /**
     * Trigger for device state change check.
     */
    public void trigger(final int eventType) {
        // The caller does not wait; the outcome reaches only the snapshot, the tables and
        // preferences.
        Thread checkDeviceState = new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (contextRef != null) {
                        Context context = contextRef.get();
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

                        try {

                            boolean isAnyChange = false;
                            List<ContentValues> changedState = null;

                            // Event type 1 is a light check and 2 a full one; any other value runs
                            // neither, leaves changedState null and saves nothing. Example: a type
                            // 1 event 30 s after the last full check checks only charging and
                            // connectivity, while one 90 s after falls into case 2.
                            switch (eventType) {

                                case 1:
                                    // Within a minute of the last full check only charging and connectivity are checked
                                    if (System.currentTimeMillis() - state.getLastCheckTime() < 60000L) {
                                        isAnyChange = monitorChargingState(context);
                                        // Both monitors are called before being combined, because
                                        // each updates its own part of the snapshot; a
                                        // short-circuit OR would skip the connectivity update
                                        // whenever charging changed.
                                        boolean connectivity = monitorConnectivityState(context);
                                        if (connectivity || isAnyChange) {
                                            isAnyChange = true;
                                        }
                                        break;
                                    }
                                    // otherwise falls through to a full check

                                case 2:
                                    // Stamped before querying so that type 1 events in the next
                                    // 60000 ms stay light. If nothing changes, this new time stays
                                    // in memory only and is not saved.
                                    state.setLastCheckTime(System.currentTimeMillis());
                                    // One slot per query below; a query that saw no change adds
                                    // null.
                                    changedState = new ArrayList<>(5);
                                    changedState.add(queryBluetoothState(context));
                                    changedState.add(queryBatteryState(context));
                                    changedState.add(queryAirplaneMode(context));
                                    changedState.add(queryWifiState(context));
                                    changedState.add(queryProviders(context));
                                    // Called separately for the same reason as in case 1, so both
                                    // parts of the snapshot are updated.
                                    boolean chargingState = monitorChargingState(context);
                                    boolean connectivityState = monitorConnectivityState(context);
                                    if (connectivityState || chargingState) {
                                        isAnyChange = true;
                                    }
                                    break;
                            }
                            if (changedState != null) {
                                // ArrayList.remove(Object) removes only the first match and
                                // returns true while it finds one, so the loop repeats until no
                                // null is left. Example: [null, row, null, null, null] becomes
                                // [row].
                                while (changedState.remove(null)) {
                                }//remove all null instances
                                if (!changedState.isEmpty()) {
                                    DeviceStateTableHandler.getInstance().insertAll(context, changedState);
                                    isAnyChange = true;
                                }
                            }
                            // Saving only on change avoids a preference write on every trigger.
                            if (isAnyChange) {
                                pref.edit().putString("state_monitor_string", state.toJsonString()).apply();
                            }

                        } catch (Exception e) {
                            // Snapshot fields changed before the exception stay changed in memory,
                            // but this path skips the save to preferences.
                            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, TAG, "trigger", e);
                        }

                    }
                }
            }
        };
        checkDeviceState.start();
    }

    /**
     * Reads the Bluetooth state and returns its row only when on/off differs from the snapshot,
     * updating the snapshot first. It returns null when unchanged, when the row lacks
     * "state_value", or after a logged exception. Any value other than "on" counts as off.
     */
    private ContentValues queryBluetoothState(Context context) {
        try {
            ContentValues currentState = DeviceStateMonitor.bluetoothValues(context, false);
            if (currentState != null && currentState.containsKey("state_value")) {
                String currentValue = currentState.getAsString("state_value");
                boolean isBlueToothOn = currentValue.equals("on");
                if (isBlueToothOn != state.isBluetoothOn()) {
                    //changed state!
                    state.setBluetoothOn(isBlueToothOn);
                    return currentState;
                }
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, TAG, "queryBlueToothState", e);

        }
        return null;
    }

    /**
     * Same pattern for the battery: "ok" is healthy and any other value is not. The row is
     * returned only when that flips.
     */
    private ContentValues queryBatteryState(Context context) {
        try {
            ContentValues currentState = DeviceStateMonitor.batteryValues(context, false);
            if (currentState != null && currentState.containsKey("state_value")) {
                String currentValue = currentState.getAsString("state_value");
                boolean batteryStateOK = currentValue.equals("ok");
                if (batteryStateOK != state.isBatteryOk()) {
                    //changed state!
                    state.setBatteryOk(batteryStateOK);
                    return currentState;
                }
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, TAG, "queryBatteryState", e);

        }
        return null;
    }

    /**
     * Same pattern for airplane mode. Only a switch from on to off starts a server sync, before
     * the snapshot is updated; switching it on records the row without syncing.
     */
    private ContentValues queryAirplaneMode(Context context) {
        try {
            ContentValues currentState = DeviceStateMonitor.airplaneModeValues(context, false);
            if (currentState != null && currentState.containsKey("state_value")) {
                String currentValue = currentState.getAsString("state_value");
                boolean isAirplaneOn = currentValue.equals("on");
                if (isAirplaneOn != state.isAirplaneModeOn()) {
                    //changed state!
                    if (!isAirplaneOn) {
                        DataCollectionUtils.syncWithServer(context.getApplicationContext(), true, SyncSource.SyncAirplaneModeNotActive, null);
                    }
                    state.setAirplaneModeOn(isAirplaneOn);
                    return currentState;
                }
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, TAG, "queryAirPlaneMode", e);

        }
        return null;
    }

    /**
     * Same pattern for Wi-Fi: "on" versus any other value, returning the row only when that
     * differs from the snapshot.
     */
    private ContentValues queryWifiState(Context context) {
        try {
            ContentValues currentState = DeviceStateMonitor.wifiValues(context, false);
            if (currentState != null && currentState.containsKey("state_value")) {
                String currentValue = currentState.getAsString("state_value");
                boolean isWifiOn = currentValue.equals("on");
                if (isWifiOn != state.isWifiOn()) {
                    //changed state!
                    state.setWifiOn(isWifiOn);
                    return currentState;
                }
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, TAG, "queryWifiState", e);

        }
        return null;
    }

    /**
     * Compares the whole providers string rather than on/off. An empty reading never counts as a
     * change, so the snapshot keeps the last non-empty value.
     */
    private ContentValues queryProviders(Context context) {
        try {
            ContentValues currentState = DeviceStateMonitor.locationValues(context, false);
            if (currentState != null && currentState.containsKey("state_value")) {
                String currentValue = currentState.getAsString("state_value");
                boolean providersChanged = !TextUtils.isEmpty(currentValue) && !currentValue.equals(state.getProviders());
                if (providersChanged) {
                    state.setProviders(currentValue);
                    return currentState;
                }
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, TAG, "queryProviders", e);

        }
        return null;
    }

    @SuppressLint("NewApi")
    private boolean monitorChargingState(Context context) {
        try {
            boolean isCharging = false;
            // Passing a null receiver returns the last sticky battery intent without registering
            // anything. If there is none, isCharging stays false, so a snapshot that says charging
            // flips to not charging.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {
                // The default -1 matches no plug type, so a missing extra means not charging; AC,
                // USB and wireless all count as charging.
                int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            }
            boolean isChangedState = isCharging != state.isCharging();
            if (isChangedState) {
                state.setCharging(isCharging);
                if (isCharging) {
                    Tracker.getInstance(context.getApplicationContext()).updateChargerChannelData(true);
                    DataCollectionUtils.syncWithServer(context.getApplicationContext(), false, SyncSource.PowerConnected, null);
                } else {
                    Tracker.getInstance(context.getApplicationContext()).updateChargerChannelData(false);
                }

                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, TAG, "monitorChargingState", e);

        }
        return false;
    }

    /**
     * Returns true in two cases. Losing Wi-Fi while an SSID is remembered logs that access point
     * as left and clears the remembered values. Joining a Wi-Fi network whose SSID differs from
     * the remembered one stores and logs the new access point. Every other case, including missing
     * system services or an exception, returns false.
     */
    private boolean monitorConnectivityState(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo network = connectivityManager.getActiveNetworkInfo();
                WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Disconnection means either no active network at all, or a connected mobile
                    // network, while the snapshot still holds an SSID.
                    boolean isDisconnected = (network == null && !TextUtils.isEmpty(state.getSsid())) ||
                            (network != null
                                    && network.getType() == ConnectivityManager.TYPE_MOBILE
                                    && network.getState() == NetworkInfo.State.CONNECTED && !TextUtils.isEmpty(state.getSsid()));
                    if (isDisconnected) {
                        Tracker.getInstance(appContext).updateRouterChannelData(state.getBssid(), state.getSsid(), state.getRssi());

                        VisibleAccessPointsTableHandler.getInstance().insertReturningId(
                                appContext, state.getSsid().replaceAll("^\"|\"$", ""), state.getBssid(), state.getRssi(), System.currentTimeMillis(), false,
                                NetworkUtils.getGatewayIp(appContext), Consts.Source.onChange);

                        state.setBssid("");
                        state.setSsid("");
                        // -1 marks that no access point is remembered.
                        state.setRssi(-1);
                        return true;
                    } else if (network != null
                            && network.getType() == ConnectivityManager.TYPE_WIFI
                            && network.getState() == NetworkInfo.State.CONNECTED &&
                            !state.getSsid().equals(wifiInfo.getSSID())) {//should also check if the BSSID equals the network here
                        // The snapshot keeps the SSID exactly as WifiInfo returns it, so the next
                        // comparison against getSSID matches and does not log the same network
                        // twice.
                        state.setBssid(wifiInfo.getBSSID());
                        state.setSsid(wifiInfo.getSSID());
                        state.setRssi(wifiInfo.getRssi());
                        Tracker.getInstance(appContext).updateRouterChannelData(state.getBssid(), state.getSsid(), state.getRssi());
                        VisibleAccessPointsTableHandler.getInstance().insertReturningId(
                                appContext, state.getSsid().replaceAll("^\"|\"$", ""), wifiInfo.getBSSID(), wifiInfo.getRssi(), System.currentTimeMillis(), true,
                                NetworkUtils.getGatewayIp(appContext), Consts.Source.onChange);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, TAG, "monitorConnectivityState", e);

        }
        return false;
    }

}
