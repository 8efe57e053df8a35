package com.galtarel.shamir.utils;

import android.os.Build;

import com.galtarel.shamir.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * What DeviceDetails reports about this device and build.
 */
public class DeviceUtils {

    /**
     * A stable id made from the build's hardware and product fields, without any permission: the
     * same device gives the same id after a reinstall.
     */
    public static String getUniquePsuedoID() {
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(fields.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Manufacturer and model, such as "Google Pixel 8"; the model alone when it already starts with
     * the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model != null && manufacturer != null && model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
