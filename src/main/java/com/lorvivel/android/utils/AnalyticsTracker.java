package com.lorvivel.android.utils;

import android.content.Context;

/**
 * Usage analytics of the SDK: screens and events go to the SDK's own log (Logger, category
 * DEFAULT), which the debug-logs sync uploads.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void initialize(Context context) {
        Logger.log(context, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "AnalyticsTracker", "initialize", NetworkUtils.getSdkVersion());
    }

    public void trackScreen(Context context, String screenName) {
        Logger.log(context, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "AnalyticsTracker", "screen", screenName);
    }

    public void trackEvent(Context context, String action, String label) {
        Logger.log(context, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "AnalyticsTracker", "event", action + " : " + label);
    }

    public void trackEvent(Context context, String category, String action, String label) {
        trackEvent(context, category + " : " + action, label);
    }

    public void trackEventWithLabel(Context context, String category, String action, String label, String value) {
        trackEvent(context, category, action, label + " : " + value);
    }
}
