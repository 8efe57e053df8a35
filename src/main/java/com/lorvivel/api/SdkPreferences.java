/*
 * Wraps one SharedPreferences file, "lorvivel_preferences", behind a process-wide instance with
 * typed getters and setters for SDK state. That state covers user identity and access token,
 * logging flags, timestamps, permission and alert flags, the backend environment and stored user
 * attributes. Each setter writes through its own editor and commits synchronously, except
 * setEnvironment, which applies. Generic put and get methods let callers such as
 * AuthenticatedRequest use their own keys. The first getInstance call creates the instance, which
 * keeps that call's preferences file for the rest of the process.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.environment.Environment;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.standalonesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for handling shared preferences in the SDK.
 */
public class SdkPreferences {
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static SdkPreferences instance;

    protected SharedPreferences preferences = null;

    /**
     * Holds the application context, used for resource strings and logging.
     */
    protected Context context;

    private final String userNameKey = "prefs_my_user_name";
    private final String userEmailKey = "prefs_my_user_email";
    private final String userCreatedKey = "key_date_user_created";
    /**
     * Keys for values with named accessors; other keys are written as literals inside each method.
     */
    private final String accessTokenKey = "KEY_ACCESS_TOKEN";
    private final String lorvivelIdKey = "KEY_LORVIVEL_ID";
    private final String wokeUpTimeKey = "KEY_LAST_TIME_WOKE_UP_RECORDED";

    /**
     * Constructor.
     *
     * @param context          Application context.
     */

    protected SdkPreferences(Context context) {
        // The file is opened through the given context, but only the application context is kept
        // in the field.
        this.preferences = context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE);
        this.context = context.getApplicationContext();
    }

    public static SdkPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SdkPreferences(context);

        }
        return instance;
    }


    /**
     * Resets SDK preferences, keeping the permission, sensor alert and location dialog flags.
     */
    public void resetPreferences() {
        // The three flags are read before clear() so they can be written back. Everything else is
        // removed, including the access token, the user id and the environment, and
        // isLocationPermissionDefined returns false afterwards.
        boolean displayLocation = shouldDisplayLocationDialog();
        boolean permissionHandled = isPermissionHandled();
        boolean sensorStateAlert = isSensorStateAlert();
        // commit() finishes the clear before the flags are rewritten; each setter commits on its
        // own, so the reset is four separate writes.
        preferences.edit().clear().commit();
        setPermissionHandled(permissionHandled);
        setSensorStateAlert(sensorStateAlert);

        setShouldDisplayLocationDialog(displayLocation);
    }

    /**
     * Returns the user Id used for authentication.
     *
     * @return User Id.
     */
    public String getLorvivelId() {
        // Returns an empty string, not null, when no id is stored.
        return preferences.getString(lorvivelIdKey, "");
    }

    /**
     * Sets the user's name.
     */
    public void setUserName(String name) {
        preferences.edit().putString(userNameKey, name).commit();
    }

    /**
     * Sets the user's email.
     */
    public void setUserEmail(String email) {
        preferences.edit().putString(userEmailKey, email).commit();
    }

    /**
     * Sets the user created date.
     */
    public void setUserCreatedDate(long time) {
        // Zero or negative times are ignored and leave any earlier value in place.
        if (time > 0) {
            preferences.edit().putLong(userCreatedKey, time).commit();
        }
    }

    /**
     * Sets the accessToken.
     */
    public void setAccessToken(String accessToken) {
        preferences.edit().putString(accessTokenKey, accessToken).commit();
    }

    /**
     * Returns the user's accessToken.
     */
    public String getAccessToken() {
        // Null when no token is stored; AuthenticatedRequest falls back to this value when its own
        // key holds nothing.
        return preferences.getString(accessTokenKey, null);
    }

    /**
     * Sets the user ID.
     */
    public void setLorvivelId(String lorvivelId) {
        preferences.edit().putString(lorvivelIdKey, lorvivelId).commit();
    }

    /**
     * Returns Shared Preferences editor.
     *
     * @return Shared preferences editor.
     */
    public SharedPreferences.Editor getEditor() {
        // Each call returns a new editor, and its changes take effect only when the caller commits
        // or applies it.
        return preferences.edit();
    }

    /**
     * Returns Shared Preferences.
     *
     * @return Shared preferences.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Returns Context.
     *
     * @return Context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param version Minimum version number.
     */
    public void setMinimumVersionNumber(int version) {
        preferences.edit().putInt("key_minimum_version_number", version).commit();
    }

    /**
     * Change flag value for background logging.
     *
     * @param isSend Flag value to set.
     */
    public void setShouldSendBackgroundLog(boolean isSend) {
        preferences.edit().putBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG", isSend).commit();
    }

    /**
     * Returns flag for background logs.
     *
     * @return Flag value.
     */
    public boolean shouldSendBackgroundLog() {
        return preferences.getBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG", false);
    }

    /**
     * Change flag value for background logging.
     *
     * @param isSend Flag value to set.
     */
    public void setShouldSendBackgroundLogForce(boolean isSend) {
        preferences.edit().putBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG_FORCE", isSend).commit();
    }

    public boolean shouldSendBackgroundLogForce() {
        return preferences.getBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG_FORCE", false);
    }

    /**
     * Set last recorded wake-up time.
     */
    public void setLastWokeUpTime(long time) {
        preferences.edit().putLong(wokeUpTimeKey, time).commit();
    }

    /**
     * @return Last wake-up time, or -1 if it wasn't set.
     */
    public long getLastWokeUpTime() {
        return preferences.getLong(wokeUpTimeKey, -1);
    }

    /**
     * Set last Login time.
     */
    public void setLoginTime(long time) {
        preferences.edit().putLong("KEY_SET_LOGIN_TIME", time).commit();
    }

    public long getLoginTime() {
        // -1 when no login time was recorded, matching getLastWokeUpTime.
        return preferences.getLong("KEY_SET_LOGIN_TIME", -1);
    }

    public boolean isRunner() {
        // The key is read from a string resource, so it follows the SDK's resources rather than a
        // literal.
        return preferences.getBoolean(context.getString(R.string.lorvivel_sdk_key_im_a_runner), false);
    }

    public void setHandlesStateAlert(boolean value) {
        preferences.edit().putBoolean("LORVIVEL_HANDLES_STATE_ALERT", value).commit();
    }

    public boolean handlesStateAlert() {
        return preferences.getBoolean("LORVIVEL_HANDLES_STATE_ALERT", false);
    }

    public void setShouldDisplayLocationDialog(boolean value) {
        preferences.edit().putBoolean("SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG", value).commit();
    }

    public boolean shouldDisplayLocationDialog() {
        // Defaults to true, so an empty store shows the dialog until this is set to false.
        return preferences.getBoolean("SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG", true);
    }

    public void setUseCustomPedometer(boolean value) {
        preferences.edit().putBoolean("SHOULD_USE_CUSTOM_PEDOMETER", value).commit();
    }

    public boolean useCustomPedometer() {
        return preferences.getBoolean("SHOULD_USE_CUSTOM_PEDOMETER", false);
    }

    public boolean isWeaveLoggedIn() {
        return preferences.getBoolean("KEY_IS_WEAVE_LOGGED_IN", false);
    }

    /**
     * Generic string access, used for per-endpoint token keys; getString returns null for a
     * missing key.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public boolean isPioneer() {
        return preferences.getBoolean(context.getString(R.string.lorvivel_sdk_key_im_a_pioneer), false);
    }

    public long getBluetoothGattSync() {
        // Zero when never synced, unlike the -1 default of the wake-up and login times.
        return preferences.getLong("KEY_SYNC_BLUETOOTH_GATT", 0);
    }

    public void setBluetoothGattSync(long timeStamp) {
        preferences.edit().putLong("KEY_SYNC_BLUETOOTH_GATT", timeStamp).commit();
    }

    public boolean isEventTableInitialized() {
        return preferences.getBoolean("KEY_EVENT_TABLE_INITIALIZED", false);
    }

    public void setEventTableInitialized(boolean value) {
        preferences.edit().putBoolean("KEY_EVENT_TABLE_INITIALIZED", value).commit();
    }

    public long getLastExactLocationRequestTime() {
        return preferences.getLong("KEY_LAST_GET_EXACT_LOCATION_REQUEST_TIMESTAMP", 0);
    }

    public void setLastExactLocationRequestTime(long timestamp) {
        preferences.edit().putLong("KEY_LAST_GET_EXACT_LOCATION_REQUEST_TIMESTAMP", timestamp).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        // Returns zero for a missing key, so a stored 0 cannot be told apart from no value.
        return preferences.getLong(key, 0);
    }

    public void putForceLong(String key, long value) {
        // Forced values live under a prefixed key: "x" is stored as "force_x", separate from
        // putLong("x").
        String keyForce = "force_" + key;
        preferences.edit().putLong(keyForce, value).commit();
    }

    /**
     * Reads the same prefixed key putForceLong writes: getForceLong("x") reads "force_x", never
     * the plain "x".
     */
    public long getForceLong(String key) {
        String keyForce = "force_" + key;
        return preferences.getLong(keyForce, 0);
    }

    public void setLogLevel(Logger.Level level) {
        // Stored by enum name, which getLogLevel reads back with valueOf.
        preferences.edit().putString("log_level", level.name()).commit();
    }

    public Logger.Level getLogLevel() {
        // A missing or empty level gives WARNING. A stored name that is not a Logger.Level
        // constant is logged as an error and also gives WARNING.
        Logger.Level level = null;
        String levelStr = preferences.getString("log_level", null);
        if (TextUtils.isEmpty(levelStr)) {
            level = Logger.Level.WARNING;
        } else {
            try {
                level = Logger.Level.valueOf(levelStr);
            } catch (IllegalArgumentException e) {
                Logger.logException(getContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, "Preferences", "getLogLevel()", e);
                level = Logger.Level.WARNING;
            }
        }
        return level;
    }

    public void setForeground(boolean isForeground) {
        preferences.edit().putBoolean("lorvivel_as_foreground", isForeground).commit();
    }

    public boolean isForeground() {
        return preferences.getBoolean("lorvivel_as_foreground", false);
    }

    public boolean isPermissionHandled() {
        // Defaults to true, so an empty store counts as handled.
        return preferences.getBoolean("permission_handled", true);
    }

    public void setPermissionHandled(boolean isPermissionHandled) {
        preferences.edit().putBoolean("permission_handled", isPermissionHandled).commit();
    }

    public void setSensorStateAlert(boolean isSensorStateAlert) {
        preferences.edit().putBoolean("sensor_state_alert", isSensorStateAlert).commit();
    }

    public boolean isSensorStateAlert() {
        return preferences.getBoolean("sensor_state_alert", false);
    }

    public void setLocationPermissionDefined(boolean isDefined) {
        preferences.edit().putBoolean("location_permission_defined", isDefined).commit();
    }

    public boolean isLocationPermissionDefined() {
        return preferences.getBoolean("location_permission_defined", false);
    }

    public void putBoolean(int key, boolean value) {
        // Integer keys are stored as their decimal text: putBoolean(5, true) writes key "5", and
        // getBoolean(5) reads it with a default of false.
        preferences.edit().putBoolean(String.valueOf(key), value).commit();
    }

    public boolean getBoolean(int key) {
        return preferences.getBoolean(String.valueOf(key), false);
    }

    //region Environment
    public void setEnvironment(Environment environment) {
        // Saving here sets ENV_IS_DEFAULT to false, so getEnvironment reports a non-default
        // environment until a reset clears the key.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ENV_API_URL", environment.getApiUrl());
        editor.putString("ENV_INPUT_API_URL", environment.getInputApiUrl());
        // Stored by ordinal, so reordering LorvivelEnvironmentType changes what saved values mean.
        editor.putInt("ENV_ENVIRONMENT", environment.getType().ordinal());
        editor.putBoolean("ENV_IS_DEFAULT", false);
        // apply() writes to disk asynchronously, unlike the commit() calls elsewhere, but
        // getEnvironment sees the new in-memory values at once.
        editor.apply();
    }


    public Environment getEnvironment() {
        // The setting lorvivel.backend.url points both built-in servers at another machine.
        String apiUrl = preferences.getString("ENV_API_URL", System.getProperty("lorvivel.backend.url", "https://wapi.service.example/"));
        String inputApiUrl = preferences.getString("ENV_INPUT_API_URL", System.getProperty("lorvivel.backend.url", "https://inputapi.service.example/"));
        // With nothing saved, the environment is reported as default and its type as PRODUCTION.
        boolean isDefault = preferences.getBoolean("ENV_IS_DEFAULT", true);
        int environmentOrdinal = preferences.getInt("ENV_ENVIRONMENT", LorvivelEnvironmentType.PRODUCTION.ordinal());
        // Maps the saved ordinal back by position in the enum's declaration order.
        LorvivelEnvironmentType type = LorvivelEnvironmentType.values()[environmentOrdinal];
        return new Environment(apiUrl, inputApiUrl, type, isDefault);
    }
    //endregion

    //Braze

    public void setBrazeEnabled(boolean enable) {
        preferences.edit().putBoolean("BRAZE_ENABLED", enable).commit();
    }

    public boolean isBrazeEnabled() {
        return preferences.getBoolean("BRAZE_ENABLED", false);
    }

    public void setUserAttribute(JsonSerializable attribute) {
        // Saved as JSON text, which getUserAttribute parses back through AttributeUtils.
        preferences.edit().putString("USER_ATTRIBUTE", attribute.toJson().toString()).commit();
    }

    public JsonSerializable getUserAttribute() {
        // An empty JSON object is the default, so a missing value still reaches
        // AttributeUtils.fromJson as {}. Stored text that is not valid JSON returns a new
        // JsonAttribute instead.
        String jsonString = preferences.getString("USER_ATTRIBUTE", new JSONObject().toString());
        try {
            return AttributeUtils.fromJson(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JsonAttribute();
    }


    public void setEngagementEnabled(boolean enable) {
        preferences.edit().putBoolean("KEY_ENGAGEMENT_ENABLED", enable).commit();
    }

    public boolean isEngagementEnabled() {
        return preferences.getBoolean("KEY_ENGAGEMENT_ENABLED", false);
    }
}
