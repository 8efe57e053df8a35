/*
 * Requests runtime permissions and reports problems with location permission and the location
 * setting to the host app. openPermissionDialog narrows the given permissions to those not yet
 * granted and requests only those, and displayPermissionOnFirstStart builds that list for a
 * registered user. handleLocationRequest decides whether location may be used: it needs a
 * registered user and fine-location permission. When the SDK preference marks location permission
 * as defined, it broadcasts a permission alert for a missing grant and asks SensorsManager to
 * check the location setting. removeNotification sends the matching removal through
 * StateAlertService as queued work rather than as a broadcast.
 */
package com.lorvivel.android.statealert;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.StateAlertService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.ServerConfig;

import java.util.ArrayList;

public class StateAlertManager {

    private static StateAlertManager sInstance;

    /**
     * The instance is created on first call and reused afterwards.
     */
    public static StateAlertManager getInstance() {
        if (sInstance == null) {
            sInstance = new StateAlertManager();
        }
        return sInstance;
    }

    /**
     * Returns true only when a request dialog was started. It returns false below API 23, where
     * permissions are granted at install, for a null or empty array, and when every permission is
     * already granted; the result reaches the activity with request code 1789.
     */
    public boolean openPermissionDialog(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23 || (permissions == null) || (permissions.length == 0)) {
            return false;
        }

        ArrayList<String> needToObtainPermission = new ArrayList<>();

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needToObtainPermission.add(permission);
            }
        }

        if (!needToObtainPermission.isEmpty()) {
            ActivityCompat.requestPermissions(activity, needToObtainPermission.toArray(new String[0]), 1789);
            return true;
        }
        return false;
    }

    /**
     * Returns true only for a registered user holding fine-location permission whose location
     * setting is on, or whose preference leaves the setting unchecked. Example: permission
     * granted, preference defined, location mode off gives a location sensor broadcast and false.
     * With the preference undefined, no broadcasts are sent and only the permission state is
     * returned.
     */
    public boolean handleLocationRequest(Context context) {
        if (context == null) {
            return false;
        }

        // The application context is used for the registration check, logging and broadcasts, so
        // the work does not depend on the caller's component.
        Context applicationContext = context.getApplicationContext();
        if (!LorvivelUtils.isRegistered(applicationContext)) {
            Logger.getInstance(applicationContext).log(
                    Logger.Level.WARNING,
                    Logger.Category.UTILS,
                    Logger.Type.LOCATION,
                    StateAlertManager.class.getSimpleName(),
                    "handleLocationRequest",
                    "User isn't logged in");
            return false;
        }

        boolean isLocationPermissionGranted = false;
        // Only fine location counts; coarse location alone leaves this false.
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            isLocationPermissionGranted = true;
        }

        if (isPermissionAvailable(applicationContext)) {
            if (!isLocationPermissionGranted) {
                Intent intent = new Intent("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT");
                intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Permission.ordinal());
                // Here the info extra is the permission name as a string, while sensor alerts put
                // an int ordinal there; receivers tell them apart by the alert-kind extra.
                intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", Manifest.permission.ACCESS_FINE_LOCATION);
                ComponentName componentName = NetworkUtils.getHostStateReceiver(applicationContext);
                if (componentName != null) {
                    intent.setComponent(componentName);
                }
                applicationContext.sendBroadcast(intent);
            }

            // This check runs only when the preference is defined, and it can turn an already
            // granted result into false.
            if (SensorsManager.getInstance().isLocationDisconnected(applicationContext)) {
                SensorsManager.getInstance().broadcastSensorState(applicationContext, SensorType.location, false);
                isLocationPermissionGranted = false;
            }
        }

        return isLocationPermissionGranted;
    }

    /**
     * Targets StateAlertService directly with the remove flag set, keyed by the permission name,
     * so the service can clear the alert a permission broadcast raised.
     */
    public void removeNotification(Context context, String permissionName) {
        Intent intent = new Intent(context, StateAlertService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Permission.ordinal());
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", permissionName);
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", true);
        StateAlertService.enqueueAlert(context, intent);
    }


    /**
     * Does nothing for an unregistered user. Both location permissions and phone state are always
     * requested, and two more are added only when ServerConfig.isStaging is set; the dialog's
     * result is ignored.
     */
    public void displayPermissionOnFirstStart(Activity activity) {
        if (LorvivelUtils.isRegistered(activity)) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.READ_PHONE_STATE);

            if (ServerConfig.isStaging) {
                permissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            getInstance().openPermissionDialog(activity, permissions.toArray(new String[0]));
        }
    }

    /**
     * Reads a flag from SdkPreferences that decides whether handleLocationRequest sends any
     * alerts.
     */
    private boolean isPermissionAvailable(Context context) {
        return SdkPreferences.getInstance(context).isLocationPermissionDefined();
    }
}
