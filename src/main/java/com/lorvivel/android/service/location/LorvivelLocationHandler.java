/*
 * Handles location updates delivered as intents on a JobIntentService worker thread.
 * enqueueLocationWork queues an intent and onHandleWork hands it to handleLocationUpdate. That
 * method repairs a stale fix time, feeds the location to Tracker, logs it to the locations table
 * with its source, optionally requests a silent location sync, updates places for accurate fixes,
 * and stores the fix as JSON in shared preferences. getLastKnownLocation reads that same
 * preference file and key back, so the two must stay in step.
 */
package com.lorvivel.android.service.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.object.LocationRecord;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.android.utils.TimeUtils;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import java.util.Calendar;

import org.json.JSONObject;

public class LorvivelLocationHandler extends JobIntentService {

    public static void enqueueLocationWork(Context context, Intent work) {

        // Work is queued under the fixed job ID 802160646, which JobIntentService requires to stay
        // the same on every enqueue for this class.
        enqueueWork(context, LorvivelLocationHandler.class, 802160646, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Thread.currentThread().setName("LorvivelLocationHandlerThread");

        // This runs on the service's background thread, so the database, preference and sync calls
        // below stay off the main thread.
        handleLocationUpdate(intent, getApplicationContext());
    }

    public void handleLocationUpdate(Intent intent, Context context) {
        Logger logger = Logger.getInstance(context);
        // The battery level is saved for every handled intent before any check, so even intents
        // without a location record it.
        NetworkUtils.saveBatteryLevel(context);
        // Intents without extras or without the location extra are ignored after that, and so is a
        // present but null location.
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE")) {
                final Location location = (Location) intent.getExtras().get("com.lorvivel.android.location.ACTION_LOCATION_CHANGE");
                if (location != null) {
                    final long now = Calendar.getInstance().getTimeInMillis();
                    long time = location.getTime();
                    logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LOCATION, "LocationUpdatesIntentService", "handleLocationUpdate()", null);
                    // On API 17 and later, a fix whose time TimeUtils does not judge recent gets
                    // its time rebuilt from the elapsed-realtime stamp and written back. Tracker,
                    // the log, the table insert and the saved record below then all use the
                    // corrected time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !TimeUtils.isRecent(time)) {
                        time = TimeUtils.elapsedNanosToWallTime(location.getElapsedRealtimeNanos());
                        location.setTime(time);
                    }
                    Tracker.getInstance(getApplicationContext()).updateLocationChannelData(location);
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    String source = intent.getExtras().getString("com.lorvivel.android.location.ACTION_LOCATION_CHANGE_SOURCE");

                    logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LOCATION, "LocationUpdatesIntentService", "handleLocationUpdate()",
                            "location update: lng = " + lng
                                    + " lat = " + lat + " accuracy " + location.getAccuracy()
                                    + " time = " + location.getTime()
                                    + " source = " + source);

                    int locationSourceInt = intent.getIntExtra("LOCATION_UPDATE_SOURCE", -1);
                    // A missing source extra (-1) maps to none. Any other value is used as a
                    // LocationSource ordinal, so an index outside values() throws
                    // ArrayIndexOutOfBoundsException.
                    LocationsLoggingTableHandler.LocationSource locationSource = locationSourceInt == -1 ? LocationsLoggingTableHandler.LocationSource.none : LocationsLoggingTableHandler.LocationSource.values()[locationSourceInt];
                    if (locationSource == null)
                        locationSource = LocationsLoggingTableHandler.LocationSource.none;
                    LocationsLoggingTableHandler.getInstance().insert(context, location, locationSource);

                    boolean forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
                    // A sync is requested only when the force flag is set and the sync-source
                    // extra exists. A source of -1 becomes NotDefined, other values are SyncSource
                    // ordinals, and only the silent-push location type is asked for.
                    if (forceSync && intent.hasExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE")
                            ) {
                        int ordinal = intent.getIntExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", -1);
                        SyncSource syncSource = ordinal == -1 ? SyncSource.NotDefined : SyncSource.values()[ordinal];
                        SyncManager.getInstance().requestSync(getApplication(), true, syncSource, new SyncType[]{SyncType.SILENT_PUSH_LOCATION});
                    }

                    // Accuracy is a radius in metres, so places are refreshed only for fixes at
                    // most 50 m uncertain. For example, 35 m qualifies, while a 120 m fix is still
                    // logged and saved but skips this step.
                    if (location.getAccuracy() <= 50.0F) {
                        updatePlaces(context, location.getLatitude(), location.getLongitude());
                    }

                    // The fix overwrites the single stored last location, whatever its accuracy.
                    saveLastKnownLocation(context, LocationRecord.fromLocation(location));

                }
            }
        }
    }

    /**
     * Returns the fix stored by saveLastKnownLocation, or null when none was saved yet or the
     * stored JSON fails to parse; in that case the exception is logged.
     */
    public static LocationRecord getLastKnownLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LOCATION_PREFS_NAME", Context.MODE_PRIVATE);
        try {
            String json = prefs.getString("KEY_LOCATION", null);
            if (json == null) {
                return null;
            } else {
                JSONObject jsonObject = new JSONObject(json);

                return LocationRecord.fromJson(jsonObject);
            }
        } catch (Exception e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.SERVICE, "LocationUpdatesIntentService", "getLastKnownLocation()", e);
            return null;
        }
    }

    protected void saveLastKnownLocation(Context context, LocationRecord location) {
        SharedPreferences prefs = context.getSharedPreferences("LOCATION_PREFS_NAME", Context.MODE_PRIVATE);
        JSONObject jsonObject = location.toJson();
        // commit() writes synchronously on this worker thread, so a getLastKnownLocation call
        // after handleLocationUpdate returns sees the new value.
        prefs.edit().putString("KEY_LOCATION", jsonObject.toString()).commit();
    }


    public void updatePlaces(Context context, double latitude, double longitude) {
        // Coordinates go straight to LocationHelper; handleLocationUpdate calls this only for
        // fixes within 50 m.
        LocationHelper.getInstance().updatePlace(context, latitude, longitude);

    }
}
