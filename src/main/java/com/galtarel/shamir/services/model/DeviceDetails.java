/*
 * Gson-serializable snapshot of device and install data, sent with the JSON keys given by each
 * @SerializedName. The constructor fills every field once from DeviceUtils, the default TimeZone,
 * the Firebase instance token and GeneralMethods. Only the country can be changed afterwards,
 * through setCountry.
 */
package com.galtarel.shamir.services.model;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.utils.DeviceUtils;
import com.galtarel.shamir.utils.GeneralMethods;

import java.util.TimeZone;

public class DeviceDetails {
    private static final String ANDROID = "ANDROID";
    private static final String PHONE = "PHONE";
    private static final String TABLET = "TABLET";
    private static final String DEBUG = "DEBUG";
    private static final String RELEASE = "RELEASE";
    private static final String LOCATION_ALWAYS = "always";
    private static final String LOCATION_FALSE = "false";


    @SerializedName("deviceId")
    private String mDeviceId;

    @SerializedName("osType")
    private String mOsType;

    @SerializedName("country")
    private String country;

    @SerializedName("deviceType")
    private String mDeviceType;

    @SerializedName("deviceModel")
    private String mDeviceModel;

    @SerializedName("osVersion")
    private String mOsVersion;

    @SerializedName("timeZone")
    private String mTimeZone;

    @SerializedName("locationPermission")
    private String locationPermission;

    @SerializedName("applicationVersion")
    private String mApplicationVersion;

    @SerializedName("pushNotificationToken")
    private String mPushToken;

    @SerializedName("pushNotificationType")
    private String mPushType;
    public DeviceDetails(Context context) {

        mDeviceId = DeviceUtils.getUniquePsuedoID();
        mOsType = ANDROID;

        // The constructor sets deviceType to PHONE and pushNotificationType to RELEASE on every
        // device.
        mDeviceType = PHONE;
        mDeviceModel = DeviceUtils.getDeviceName();
        // Concatenating with an empty string turns whatever getOsVersion returns into its text
        // form.
        mOsVersion = "" + DeviceUtils.getOsVersion();
        // getDisplayName gives the zone's long name in the default locale rather than its ID.
        mTimeZone = TimeZone.getDefault().getDisplayName();
        mApplicationVersion = DeviceUtils.getAppVersionName();
        mPushToken = FirebaseInstanceId.getInstance().getToken();
        mPushType = RELEASE;
        country = GeneralMethods.getCountryCode(context);

        // Permission is reported as the string "always" when granted and "false" otherwise, not as
        // a boolean.
        if(GeneralMethods.didLocationPermissionGranted(context)){
            locationPermission = LOCATION_ALWAYS;
        }else {
            locationPermission = LOCATION_FALSE;

        }
    }

    /**
     * Overrides the country code read in the constructor.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
