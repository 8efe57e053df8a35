/*
 * Exposes string values from Firebase Remote Config through one lazily created shared instance:
 * three colours and a welcome message, each read under a parameter name from Constants. Callers
 * reach it through getInstance. Each getter first obtains the Remote Config singleton into the
 * cached field. It then returns the value currently active for its key, or null if no Remote
 * Config instance is available.
 */
package com.galtarel.shamir.utils.helpers;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import static com.galtarel.shamir.utils.constants.Constants.RC_COLOR_ACCENT;
import static com.galtarel.shamir.utils.constants.Constants.RC_COLOR_PRIMARY;
import static com.galtarel.shamir.utils.constants.Constants.RC_COLOR_PRIMARY_DARK;
import static com.galtarel.shamir.utils.constants.Constants.RC_WELCOME_MESSAGE;

public class ConfigManager {

    private static ConfigManager msInstance;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Builds the instance on the first call and returns that same one on every later call.
     */
    public static ConfigManager getInstance() {
        if (msInstance == null) {
            msInstance = new ConfigManager();
        }
        return msInstance;
    }

    private FirebaseRemoteConfig getFirebaseRemoteConfig() {
        // The library's own singleton is looked up once and kept in the field for later getters.
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
        return mFirebaseRemoteConfig;
    }

    public String getPrimaryColor() {
        mFirebaseRemoteConfig = getFirebaseRemoteConfig();
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString(RC_COLOR_PRIMARY);
        } else {
            return null;
        }
    }

    public String getPrimaryDarkColor() {
        mFirebaseRemoteConfig = getFirebaseRemoteConfig();
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString(RC_COLOR_PRIMARY_DARK);
        } else {
            return null;
        }
    }

    public String getColorAccent() {
        mFirebaseRemoteConfig = getFirebaseRemoteConfig();
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString(RC_COLOR_ACCENT);
        } else {
            return null;
        }
    }

    public String getWelcomeMessage() {
        mFirebaseRemoteConfig = getFirebaseRemoteConfig();
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString(RC_WELCOME_MESSAGE);
        } else {
            return null;
        }
    }

}
