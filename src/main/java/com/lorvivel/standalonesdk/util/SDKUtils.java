/*
 * Static SDK helpers for the login check based on the stored access token, the package name picked
 * by the staging flag, reading a token extra from an intent, and turning numeric error codes into
 * messages. None of them keeps state; each call reads SdkPreferences or ServerConfig afresh.
 */
package com.lorvivel.standalonesdk.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorvivel.sdk.service.LorvivelApiClient;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.ServerConfig;

public class SDKUtils {


    private static final String LORVIVEL_PACKAGE_STAGING    = "com.lorvivel.weave.staging";

    @Deprecated
    public static boolean isConnected(Context context, LorvivelApiClient lorvivelApiClient){
        // Because isLorvivelInstalledAndLoggedIn checks only the stored token, both operands
        // reduce to the same test: a non-empty token gives true, and a null or empty token gives
        // false.
        return SDKUtils.isLorvivelInstalledAndLoggedIn(context, lorvivelApiClient)
                || (   !TextUtils.isEmpty(SdkPreferences.getInstance(context).getAccessToken())
                       && !SDKUtils.isLorvivelInstalledAndLoggedIn(context, lorvivelApiClient));
    }

    @Deprecated
    public static boolean isLorvivelInstalledAndLoggedIn(Context context, LorvivelApiClient lorvivelApiClient){
        SdkPreferences settings = SdkPreferences.getInstance(context);
        // Only the stored access token is checked; lorvivelApiClient plays no part in the result.
        return !TextUtils.isEmpty(settings.getAccessToken());
    }

    @NonNull
    public static String getLorvivelPackage(){
        // The static isStaging flag in ServerConfig chooses the staging package over the
        // production one.
        return ServerConfig.isStaging ? LORVIVEL_PACKAGE_STAGING : "com.lorvivel.weave";
    }

    @Deprecated
    public static String extractToken(Intent intent){
        // Returns null for a null intent or when the EXTRA_TOKEN extra is absent.
        return intent != null ? intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN") : null;
    }

    /**
     * Codes 1 to 17, 19 and 26 have messages; 18, 20 to 25, 0, negative and all other codes return
     * "Unknown error". Code 12 returns text containing a %s placeholder that this method does not
     * fill.
     */
    public static String errorCodeToString(int errorCode) {
        switch (errorCode) {
            case 1:
                return "Unexpected error occurred";
            case 2:
                return "There was a server error";
            case 3:
                return "No network";
            case 4:
                return "Failed to start lorvivel services";
            case 5:
                return "User canceled authentication with Lorvivel (pressed back button)";
            case 6:
                return "Can't authenticate with Lorvivel since the current package name doesn't match the package name you've specified to your application, on the lorvivel dev site";
            case 7:
                return "Invalid access token";
            case 8:
                return "Error receiving application's permissions, there's no permissions defined to the appUid you're specifying.";
            case 9:
                return "Missing identifier - failed to query subscription identifier by event name";
            case 10:
                return "Android platform is missing to the call";
            case 11:
                return "Unknown event name, please check that the eventName you've specified is a valid Lorvivel event name";
            case 12:
                return "There was an error parsing class %s to json";
            case 13:
                return "Specified identifier already exists";
            case 14:
                return "Phone provided is invalid. Should be in the format COUNTRYCODEPHONENUMBER";
            case 15:
                return "Push token is empty or not set";
            case 16:
                return "Anonymous authentication failed";
            case 17:
                return "User cancelled authentication process";
            case 19:
                return "Authentication is already in progress";
            case 26:
                return "Missing required hardware BLUETOOTH or/and LOCATION";
            default:
                return "Unknown error";
        }

    }

}
