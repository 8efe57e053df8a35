package com.lorvivel.api;

import android.content.Context;

/**
 * The servers of the SDK: those of the environment kept in SdkPreferences, which the environment
 * routing (or a setting) writes.
 */
public class ServerConfig {

    /**
     * Key of the map services that the static map and place urls carry.
     */
    public static final String accessToken = "";

    public static boolean isStaging = false;

    /**
     * The servers are read from the preferences on each call, so there is nothing to load ahead.
     */
    public static void ensureLoaded() {
    }

    public static String getApiServer(Context context) {
        return SdkPreferences.getInstance(context).getEnvironment().getApiUrl();
    }

    /**
     * The server that takes the collected data and logs.
     */
    public static String getAuthServer(Context context) {
        return SdkPreferences.getInstance(context).getEnvironment().getInputApiUrl();
    }
}
