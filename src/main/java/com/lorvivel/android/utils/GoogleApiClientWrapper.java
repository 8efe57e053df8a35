package com.lorvivel.android.utils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.geofence.LorvivelFence;
import com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver;
import com.lorvivel.api.LorvivelManager2;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.gms.GmsState;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's requests to Google Play services (location updates, activity recognition, geofences).
 * Results come back as broadcasts to LorvivelGoogleApiClientReceiver. Nothing is requested when Play
 * services are not available.
 */
public class GoogleApiClientWrapper {

    public static final String ACTION_LOCATION_UPDATE = "com.lorvivel.android.ACTION_LOCATION_UPDATE";
    public static final String ACTION_ACTIVITY_UPDATE = "com.lorvivel.android.ACTION_ACTIVITY_UPDATE";
    public static final String ACTION_FENCE_UPDATE = "com.lorvivel.android.ACTION_FENCE_UPDATE";

    /**
     * executeRequest codes.
     */
    public static final int REQUEST_STOP_ACTIVITY_UPDATES = 4;
    public static final int REQUEST_START_ACTIVITY_UPDATES = 6;

    private static GoogleApiClientWrapper instance;

    private final Context context;

    private GoogleApiClientWrapper(Context context) {
        this.context = context;
    }

    public static synchronized GoogleApiClientWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleApiClientWrapper(context.getApplicationContext());
        }
        return instance;
    }

    private PendingIntent pendingIntent(String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setClass(context, LorvivelGoogleApiClientReceiver.class);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isAvailable(String method) {
        boolean available = LorvivelManager2.isPlayServicesAvailable(context);
        if (!available) {
            Logger.log(context, Logger.Level.WARNING, Logger.Category.UTILS, Logger.Type.LOCATION, "GoogleApiClientWrapper", method, "Play services not available");
        }
        return available;
    }

    /**
     * One location request per priority, each a BasePriority.PriorityLevel ordinal. A refused
     * request (no location permission) is remembered under KEY_LOC_GOOGLE_API_CLIENT_FAILED, which
     * ActivityRecognitionHelper reads to retry later.
     */
    @SuppressLint("MissingPermission")
    public void requestUpdates(int... priorityList) {
        if (!isAvailable("requestUpdates")) {
            return;
        }
        for (int priority : priorityList) {
            LocationRequest request = LocationRequest.create()
                    .setPriority(toLocationPriority(BasePriority.PriorityLevel.values()[priority]))
                    .setInterval(Consts.intervalNormal)
                    .setFastestInterval(Consts.intervalMinute);
            try {
                LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, pendingIntent(ACTION_LOCATION_UPDATE, priority));
            } catch (SecurityException e) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("KEY_LOC_GOOGLE_API_CLIENT_FAILED", true).apply();
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.UTILS, "GoogleApiClientWrapper", "requestUpdates", e);
            }
        }
    }

    private static int toLocationPriority(BasePriority.PriorityLevel level) {
        switch (level) {
            case PRIORITY_HIGH_ACCURACY:
                return LocationRequest.PRIORITY_HIGH_ACCURACY;
            case PRIORITY_BALANCED_POWER_ACCURACY:
                return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            case PRIORITY_LOW_POWER:
                return LocationRequest.PRIORITY_LOW_POWER;
            default:
                return LocationRequest.PRIORITY_NO_POWER;
        }
    }

    public void stopLocationUpdates() {
        if (!isAvailable("stopLocationUpdates")) {
            return;
        }
        for (BasePriority.PriorityLevel level : BasePriority.PriorityLevel.values()) {
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(pendingIntent(ACTION_LOCATION_UPDATE, level.ordinal()));
        }
    }

    /**
     * Starts or stops activity recognition (REQUEST_START_ACTIVITY_UPDATES,
     * REQUEST_STOP_ACTIVITY_UPDATES); other codes do nothing.
     */
    public void executeRequest(int request) {
        if (!isAvailable("executeRequest")) {
            return;
        }
        PendingIntent activityIntent = pendingIntent(ACTION_ACTIVITY_UPDATE, 0);
        if (request == REQUEST_START_ACTIVITY_UPDATES) {
            ActivityRecognition.getClient(context).requestActivityUpdates(Consts.intervalMinute, activityIntent);
        } else if (request == REQUEST_STOP_ACTIVITY_UPDATES) {
            ActivityRecognition.getClient(context).removeActivityUpdates(activityIntent);
        }
    }

    /**
     * Registers a 50 m geofence per fence, keyed by the fence's key, for its transition.
     */
    @SuppressLint("MissingPermission")
    public void addFences(LorvivelFence... fences) {
        if (fences.length == 0 || !isAvailable("addFences")) {
            return;
        }
        List<Geofence> geofences = new ArrayList<>(fences.length);
        for (LorvivelFence fence : fences) {
            int transition = fence.getType() == LorvivelFence.LorvivelFenceType.ENTERING ? Geofence.GEOFENCE_TRANSITION_ENTER
                    : fence.getType() == LorvivelFence.LorvivelFenceType.EXITING ? Geofence.GEOFENCE_TRANSITION_EXIT
                    : Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
            geofences.add(new Geofence.Builder()
                    .setRequestId(fence.getKey())
                    .setCircularRegion(fence.getLatitude(), fence.getLongitude(), 50f)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(transition)
                    .build());
        }
        GeofencingRequest request = new GeofencingRequest.Builder().setInitialTrigger(0).addGeofences(geofences).build();
        try {
            LocationServices.getGeofencingClient(context).addGeofences(request, pendingIntent(ACTION_FENCE_UPDATE, 0));
        } catch (SecurityException e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.GEOFENCE, "GoogleApiClientWrapper", "addFences", e);
        }
    }

    public void removeFences(List<String> fenceKeys) {
        if (fenceKeys.isEmpty() || !isAvailable("removeFences")) {
            return;
        }
        LocationServices.getGeofencingClient(context).removeGeofences(fenceKeys);
    }

    /**
     * The next location reported forces a sync with this source.
     */
    public void setSyncSource(SyncSource source) {
        GmsState.setSyncSource(source);
    }

    /**
     * Drops this instance; the next getInstance makes a new one. Requests already made stay.
     */
    public void disconnectAll() {
        synchronized (GoogleApiClientWrapper.class) {
            instance = null;
        }
    }
}
