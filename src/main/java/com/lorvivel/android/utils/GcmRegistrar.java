/*
 * Gets a push registration id, either from the Cloud Messaging client or from a token the caller
 * passes in, and caches it in "GCM_PREFS" tagged with the app version code. register and
 * registerFcmToken first require Play Services, then reuse a stored id or request a new one in the
 * background; registerWithToken skips both of these steps. All paths share the registrationId
 * field, and sendRegistrationBroadcast sends that field. saveSyncedRegistrationId records the id
 * the server accepted, which stops repeat broadcasts of the same id.
 */
package com.lorvivel.android.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorvivel.android.receiver.LorvivelReceiver;

import java.io.IOException;

/**
 * Keeps a push registration id in the "GCM_PREFS" preferences and sends it to LorvivelReceiver
 * whenever it differs from the id last synced with the server.
 */
public class GcmRegistrar {

    /**
     * Set by a caller's token, by the stored preference or by the background registration, and
     * read when broadcasting.
     */
    private String registrationId;
    private GoogleCloudMessaging gcmClient;

    /**
     * The client must exist before checkAndRegister, because the background registration does
     * nothing while gcmClient is null.
     */
    public void register(Activity activity, String senderId) {
        gcmClient = GoogleCloudMessaging.getInstance(activity);
        checkAndRegister(activity, senderId);
    }

    @Deprecated
    public void registerFcmToken(Activity activity, String fcmToken) {
        registrationId = fcmToken;

        if (TextUtils.isEmpty(registrationId)) {
            Log.e(getClass().getSimpleName(), "Error : you firebase token is empty, can't register receiving events from fcm");
            return;
        }

        // The sender id can be empty because a non-empty token means checkAndRegister never
        // reaches the background registration.
        checkAndRegister(activity, "");
    }

    @Deprecated
    private void checkAndRegister(Activity activity, String senderId) {
        if (checkPlayServices(activity)) {
            // A token already in the field wins; otherwise the stored id is used, which is empty
            // if it was never stored or was stored under another app version.
            registrationId = !TextUtils.isEmpty(registrationId)
                    ? registrationId : getStoredRegistrationId(activity);

            if (TextUtils.isEmpty(registrationId)) {
                registerInBackground(activity.getApplicationContext(), senderId);
            } else {
                String syncedRegistrationId = getSyncedRegistrationId(activity);
                // The comparison ignores case, and a null or empty synced id always counts as
                // unsynced, so the id is stored and broadcast again.
                if (!TextUtils.isEmpty(syncedRegistrationId) && registrationId.equalsIgnoreCase(syncedRegistrationId)) {
                    // already synced
                } else{
                    storeRegistrationId(activity, registrationId);
                    sendRegistrationBroadcast(activity);
                }
            }
        } else {
            Log.e(getClass().getSimpleName(), "No valid Google Play Services APK found.");
        }
    }

    public void registerWithToken(Context context, String token){
        registrationId = token;
        if (TextUtils.isEmpty(registrationId)) {
            Log.e(this.getClass().getSimpleName(), "Error : you firebase token is empty, can't register receiving events from fcm");
            return;
        }
        refreshRegistration(context);
    }

    private void refreshRegistration(Context context) {
        // Only registerWithToken calls this, after making the field non-empty, so the stored-id
        // fallback is not reached there; there is no Play Services check and no background
        // registration.
        registrationId = !TextUtils.isEmpty(registrationId)
                ? registrationId : getStoredRegistrationId(context);

        String syncedRegistrationId = getSyncedRegistrationId(context);

        if (!TextUtils.isEmpty(syncedRegistrationId) && registrationId.equalsIgnoreCase(syncedRegistrationId)) {
            // already synced
        } else{
            storeRegistrationId(context, registrationId);
            sendRegistrationBroadcast(context);
        }
    }

    /**
     * commit writes synchronously, so a later registration with the same id (ignoring case) finds
     * it and skips the broadcast.
     */
    public static void saveSyncedRegistrationId(Context context, String symcedRegistrationId) {
        getPreferences(context).edit()
                .putString("PROPERTY_LAST_REGISTRATION_ID_SYNCED_WITH_SERVER", symcedRegistrationId)
                .commit();
    }

    private String getSyncedRegistrationId(Context context) {
        return getPreferences(context).getString("PROPERTY_LAST_REGISTRATION_ID_SYNCED_WITH_SERVER", null);
    }

    /**
     * Returns "" rather than null, both for a missing id and for an id stored under a different
     * version code; a never-written version reads as Integer.MIN_VALUE and never matches, so an
     * app update forces a new id.
     */
    private String getStoredRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("PROPERTY_REG_ID", "");
        if (registrationId.isEmpty()) {
            Log.e(this.getClass().getSimpleName(), "Registration not found.");
            return "";
        }
        int registeredVersion = prefs.getInt("PROPERTY_APP_VERSION", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.e(this.getClass().getSimpleName(), "App version changed.");
            return "";
        }
        return registrationId;
    }


    /**
     * Checks that Google Play Services is available on the device. If the
     * problem is recoverable, shows the Google Play Services error dialog.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        52).show();
            } else {
                Log.w(GcmRegistrar.class.getSimpleName(), "This device is not supported.");
            }
            // Both failure kinds return false; only the recoverable one shows a dialog, which
            // needs the Activity.
            return false;
        }
        return true;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("GCM_PREFS", Context.MODE_PRIVATE);
    }



    /**
     * The register call runs on a background thread, and then the main thread broadcasts and
     * stores whatever registrationId holds; if register threw, that is still the earlier empty
     * value.
     */
    private void registerInBackground(final Context context, final String senderId) {
        new AsyncTask<Void, Void, Void>() {


            protected Void doRegister(Void... params) {
                if (gcmClient != null) {
                    try {
                        registrationId = gcmClient.register(senderId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            protected void onRegistered(Void argVoid) {
                sendRegistrationBroadcast(context);
                storeRegistrationId(context, registrationId);
            }

            @Override
            protected Void doInBackground(Void... params) {
                return doRegister(params);
            }

            @Override
            protected void onPostExecute(Void argVoid) {
                onRegistered(argVoid);
            }
        }.execute((Void) null, (Void) null, (Void) null);

    }

    /**
     * Stored with the current version code so that getStoredRegistrationId rejects the id after an
     * app update.
     */
    private void storeRegistrationId(Context context, String registrationId) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PROPERTY_REG_ID", registrationId);
        editor.putInt("PROPERTY_APP_VERSION", getAppVersion(context));
        editor.commit();
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            // The exception is rethrown unchecked, so callers such as storeRegistrationId need no
            // handling.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    protected void sendRegistrationBroadcast(Context context) {
        Intent intent = new Intent("com.lorvivel.android.ACTION_GCM_REGISTRATION_ID_UPDATED");
        // The extra carries the field, not a parameter, so the id sent is whatever the last path
        // set.
        intent.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID", registrationId);

        // The explicit component sends the intent only to LorvivelReceiver. The extras carry the id
        // and this app's package name.
        intent.setComponent(new ComponentName(context,
                LorvivelReceiver.class));
        intent.putExtra("com.lorvivel.android.AUTHORIZED_APP", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Removes every key, including the synced id, so the next registration stores and broadcasts
     * again.
     */
    public void clearPreferences(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

}
