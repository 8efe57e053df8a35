// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfig: no server, so fetch completes at once and values are empty.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private boolean fetched;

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

    /**
     * Succeeds at once; the fetched set holds no values, since no server can be reached.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        fetched = true;
        return Tasks.forResult(null);
    }

    /**
     * True when a fetched set was waiting to be activated.
     */
    public synchronized boolean activateFetched() {
        boolean activated = fetched;
        fetched = false;
        return activated;
    }

    /**
     * No defaults are set and nothing is fetched, so every key reads as the empty string.
     */
    public String getString(String key) {
        return "";
    }
}
