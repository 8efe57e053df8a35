package com.galtarel.shamir.utils.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galtarel.shamir.utils.Logger;

/**
 * Huawei phones stop background apps that are not in the system manager's protected apps list;
 * the main screen asks the user once to add this app there.
 */
public class HuaweiHelper {

    private static final String HUAWEI_MANUFACTURER = "huawei";
    private static final String SYSTEM_MANAGER_PACKAGE = "com.huawei.systemmanager";
    private static final String PROTECTED_APPS_ACTIVITY = "com.huawei.systemmanager.optimize.process.ProtectActivity";

    public static boolean isHuaweiPhone(Context context) {
        return HUAWEI_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Opens the protected apps screen. A system manager without that screen is only logged.
     */
    public static void openHuaweiProtectedApps(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(SYSTEM_MANAGER_PACKAGE, PROTECTED_APPS_ACTIVITY));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.Log("no protected apps screen: " + e.getMessage());
        }
    }
}
