// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics: keeps and logs the events and user properties it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<String> eventNames = new ArrayList<>();
    private final List<Bundle> eventParameters = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParameters.add(params == null ? null : new Bundle(params));
        Log.i(TAG, "event " + name + " " + params + " user " + userProperties);
    }

    /**
     * The parameters of the last event logged under this name, or null when none was.
     */
    public synchronized Bundle getLastEventParameters(String name) {
        int index = eventNames.lastIndexOf(name);
        return index < 0 ? null : eventParameters.get(index);
    }

    /**
     * A null value removes the property.
     */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }
}
