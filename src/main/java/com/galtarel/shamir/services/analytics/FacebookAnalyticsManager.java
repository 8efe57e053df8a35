/*
 * Forwards app analytics events to Facebook's AppEventsLogger through a lazily created singleton.
 * Each sendEvent overload fetches the shared logger and logs only if it is non-null. The
 * three-argument form, which FirebaseAnalyticsManager.logEvent also calls, adds category, action,
 * label, brand id and user id under that class's key constants.
 */
package com.galtarel.shamir.services.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

/**
 * The type Facebook analytics manager.
 */
public class FacebookAnalyticsManager {

    private static FacebookAnalyticsManager msInstance;
    /**
     * Stays null until getAppEventLogger first runs; each sendEvent reassigns it with that
     * method's result.
     */
    private AppEventsLogger mAppEventsLogger = null;


    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static FacebookAnalyticsManager getInstance() {
        if (msInstance == null) {
            msInstance = new FacebookAnalyticsManager();
        }
        return msInstance;
    }

    /**
     * Builds the logger once from the application context, and later calls reuse the same object.
     */
    private AppEventsLogger getAppEventLogger() {
        if (mAppEventsLogger == null) {
            mAppEventsLogger = AppEventsLogger.newLogger(ShamirApplication.getContext());
        }
        return mAppEventsLogger;
    }

    /**
     * Send event.
     *
     * @param category the category
     */
    public void sendEvent(String category) {
        mAppEventsLogger = getAppEventLogger();
        if (mAppEventsLogger != null) {
            // No parameter bundle is passed, so the event carries only its name.
            mAppEventsLogger.logEvent(category, null);
        }
    }

    /**
     * Send event.
     *
     * @param category the category
     * @param action   the action
     */
    public void sendEvent(String category, String action) {
        mAppEventsLogger = getAppEventLogger();
        if (mAppEventsLogger != null) {
            Bundle parametersBundle = new Bundle();
            // Only a null action is left out of the bundle, so an empty string is still sent.
            if (action != null) {
                parametersBundle.putString(FirebaseAnalyticsManager.ACTION, action);
            }
            mAppEventsLogger.logEvent(category, parametersBundle);
        }
    }

    /**
     * Send event.
     *
     * @param category the category
     * @param action   the action
     * @param label    the label
     */
    public void sendEvent(String category, String action, String label) {
        mAppEventsLogger = getAppEventLogger();
        if (mAppEventsLogger != null) {
            Bundle parametersBundle = new Bundle();
            // Each part is put only if it passes isValidString, so a rejected part leaves its key
            // out of the bundle.
            if (GeneralMethods.isValidString(category)) {
                parametersBundle.putString(FirebaseAnalyticsManager.CATEGORY, category);
            }
            if (GeneralMethods.isValidString(action)) {
                parametersBundle.putString(FirebaseAnalyticsManager.ACTION, action);
            }
            if (GeneralMethods.isValidString(label)) {
                parametersBundle.putString(FirebaseAnalyticsManager.LABEL, label);
            }
            parametersBundle.putInt(FirebaseAnalyticsManager.BRAND_ID, GeneralMethods.getBrandId());
            parametersBundle.putString(FirebaseAnalyticsManager.USER_ID, GeneralMethods.nullCheck(SecurePreferences.getInstance().getUserId()));
            // The event name joins the three parts, so "Menu", "Logout" and "Report" give
            // "MenuLogoutReport".
            String event = GeneralMethods.nullCheck(category)+GeneralMethods.nullCheck(action)+GeneralMethods.nullCheck(label);
            mAppEventsLogger.logEvent(event, parametersBundle);
        }
    }

}
