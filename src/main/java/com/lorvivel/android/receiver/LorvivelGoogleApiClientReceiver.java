package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationResult;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.geofence.LorvivelFenceManager;
import com.lorvivel.android.utils.GoogleApiClientWrapper;
import com.lorvivel.gms.ActivityRecognitionHelper;
import com.lorvivel.gms.GmsState;
import com.lorvivel.gms.LocationHelper;
import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * Receives the results of GoogleApiClientWrapper's requests: locations go to LocationHelper,
 * activities to ActivityRecognitionHelper, geofence transitions to LorvivelFenceManager.
 */
public class LorvivelGoogleApiClientReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (GoogleApiClientWrapper.ACTION_LOCATION_UPDATE.equals(action) && LocationResult.hasResult(intent)) {
            SyncSource syncSource = GmsState.takeSyncSource();
            for (Location location : LocationResult.extractResult(intent).getLocations()) {
                LocationHelper.reportLocation(context, location, LocationsLoggingTableHandler.LocationSource.continuous, syncSource);
            }
        } else if (GoogleApiClientWrapper.ACTION_ACTIVITY_UPDATE.equals(action)) {
            ActivityRecognitionHelper.handleActivityIntent(context, intent);
        } else if (GoogleApiClientWrapper.ACTION_FENCE_UPDATE.equals(action)) {
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            if (event != null && !event.hasError() && event.getTriggeringGeofences() != null) {
                for (Geofence geofence : event.getTriggeringGeofences()) {
                    LorvivelFenceManager.reportFenceEvent(context, geofence.getRequestId(), System.currentTimeMillis());
                }
            }
        }
    }
}
