// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfig: no server, so fetch completes at once with the values published here.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    /** The project's values on the Firebase console: what a fetch gets. */
    private static final Map<String, String> published = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings current = settings;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return current;
            }
        };
    }

    /** Publishes a value on the console, as the project's owner does; the app sees it once fetched and activated. */
    public static void publish(String key, String value) {
        synchronized (published) {
            published.put(key, value);
        }
    }

    /**
     * Succeeds at once with the published values.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        synchronized (published) {
            fetched = new HashMap<>(published);
        }
        return Tasks.forResult(null);
    }

    /**
     * True when a fetched set was waiting to be activated; it becomes the active one.
     */
    public synchronized boolean activateFetched() {
        boolean activated = fetched != null;
        if (activated) {
            active = fetched;
        }
        fetched = null;
        return activated;
    }

    /**
     * The active value, or the empty string for a key without one (no defaults are set).
     */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
