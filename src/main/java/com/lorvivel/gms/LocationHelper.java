/*
 * Gives static shortcuts to location work: starting and stopping updates through
 * GoogleApiClientWrapper, and handing reported locations to LorvivelLocationHandler as an Intent
 * for its work queue.
 */
package com.lorvivel.gms;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.service.location.LorvivelLocationHandler;
import com.lorvivel.android.utils.GoogleApiClientWrapper;
import com.lorvivel.networkproxy.sync.SyncSource;

public class LocationHelper {


    /**
     * The priority values are passed to requestUpdates unchanged; a null context ignores the call.
     */
    public static void requestLocationUpdates(Context context, int... priorityList){
        if (context == null) {
            return;
        }

        GoogleApiClientWrapper.getInstance(context)
                .requestUpdates(priorityList);
    }

    public static void cancelLocationUpdates(Context context){
        if (context == null) {
            return;
        }
        GoogleApiClientWrapper.getInstance(context).stopLocationUpdates();
    }

    public static void reportLocation(Context context, Location location,
                                      LocationsLoggingTableHandler.LocationSource source) {
        // Reports without forcing a sync, because NotDefined adds no sync extras.
        reportLocation(context, location, source, SyncSource.NotDefined);
    }

    /**
     * Enums go into the Intent as ordinal(), so the receiver must decode them against the same
     * declaration order, and source must be non-null. The force-sync flag and its source are added
     * only for a non-null SyncSource other than NotDefined.
     */
    public static void reportLocation(Context context, Location location,
                                      LocationsLoggingTableHandler.LocationSource source, SyncSource forceSync) {

        final Intent i = new Intent(context, LorvivelLocationHandler.class);
        if (forceSync != null && forceSync != SyncSource.NotDefined) {
            i.putExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", true);
            i.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", forceSync.ordinal());
        }

        i.putExtra("LOCATION_UPDATE_SOURCE", source.ordinal());
        i.putExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE_SOURCE", "LorvivelLocationHelper : onNewLocationReported");
        i.putExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE", location);

        LorvivelLocationHandler.enqueueLocationWork(context, i);
    }
}
