package com.lorvivel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.api.EventFactory;
import com.lorvivel.api.LocationPlace;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class that keeps track of the current place from location updates.
 * 
 */
public class LocationHelper {
    protected static LocationHelper instance;

    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Save current place using shared preferences.
     * 
     * @param context
     */
    public void saveCurrentPlace(Context context, LocationPlace locationPlace) {
        // commit writes synchronously, so an immediate loadCurrentPlace sees the new value.
        context.getSharedPreferences("LOCATION_HELPER_PREFS", Context.MODE_PRIVATE).edit()
                .putString("KEY_CURRENT_PLACE", locationPlace.toJson().toString()).commit();
    }

    public void clearCurrentPlace(Context context) {
        context.getSharedPreferences("LOCATION_HELPER_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * On location update receive.
     * 
     * This might be the old place, or a new place from the places POI list, or
     * new place not from the list of POI (a new POI). It might be at the same
     * place (just time update).
     * 
     * 
     * @param context
     * @param latitude
     * @param longitude
     */
    public void updatePlace(Context context, double latitude, double longitude) {
        // Read before the save below; after this call a place is always stored.
        boolean isFirstUpdate = !hasCurrentPlace(context);

        boolean wasUpdated = false;
        LocationPlace oldPlace = loadCurrentPlace(context);
        // Changes go to a copy so that oldPlace stays intact for the broadcast.
        LocationPlace newPlaceToSet = (LocationPlace) oldPlace.copy(context);

        ArrayList<Node2> nodes = LorvivelUtils.findNearbyLocations(context, longitude, latitude, 60.0);
        if (!nodes.isEmpty()) {// belongs to a list of location
            // The first node found within 60 m is taken; the list order comes from NodeTable.
            Node2 newNode = nodes.get(0);

            Node2 oldNode = oldPlace.node;
            if (oldNode != null) {
                if (!newNode.equals(oldNode)) {
                    wasUpdated = true;
                    // Start time resets only when the node changes; staying at the same node only
                    // extends endTime.
                    newPlaceToSet.startTime = System.currentTimeMillis();
                }
            } else {
                wasUpdated = true;
                newPlaceToSet.startTime = System.currentTimeMillis();
            }
            newPlaceToSet.setNode(newNode);
            newPlaceToSet.endTime = System.currentTimeMillis();
        } else {
            double oldLatitude = oldPlace.latitude;
            double oldLongitude = oldPlace.longitude;

            // Moving 50 m or more from the last coordinates starts a new unnamed place; below that
            // only endTime advances.
            float distance = PlaceCreator.distanceMeters(oldLatitude, oldLongitude, latitude, longitude);
            // location with no POI name
            if (distance >= 50.0F) {
                wasUpdated = true;
                newPlaceToSet.startTime = System.currentTimeMillis();// we moved to a new place
                newPlaceToSet.endTime = System.currentTimeMillis();

                // store in the place object
                PlaceInfo placeInfo = new PlaceInfo();
                placeInfo.latitude = latitude;
                placeInfo.longitude = longitude;
                // The copy still holds the node left behind, which would win over the new place.
                newPlaceToSet.node = null;
                newPlaceToSet.setPlace(placeInfo);
            }
            newPlaceToSet.endTime = System.currentTimeMillis();
        }

        saveCurrentPlace(context, newPlaceToSet);

        // either we are both equal, and just updating the times
        // or we just moved, so this is an update!
        if (wasUpdated || isFirstUpdate) {
            // The first update always broadcasts, even with no movement, with the default place as
            // the old one.
            broadcastPlaceChange(context, oldPlace, newPlaceToSet, isFirstUpdate);
            onPlaceSaved(context, newPlaceToSet);
        }
    }

    /**
     * Sending a broadcast of place changed.
     * 
     * @param context
     * @param oldPlace
     * @param newPlaceToSet
     * @param isFirstUpdate
     */
    private void broadcastPlaceChange(Context context, LocationPlace oldPlace, LocationPlace newPlaceToSet,
            boolean isFirstUpdate) {
        Intent placeUpdateBroadcast = new Intent("com.lorvivel.weave.ACTION_PLACE_CHANGED");
        if (oldPlace != null) {
            placeUpdateBroadcast.putExtra("com.lorvivel.weave.EXTRA_OLD_PLACE", oldPlace.toJson().toString());
        }
        if (newPlaceToSet != null) {
            placeUpdateBroadcast.putExtra("com.lorvivel.weave.EXTRA_NEW_PLACE", newPlaceToSet.toJson().toString());
        }
        placeUpdateBroadcast.putExtra("com.lorvivel.weave.EXTRA_IS_FIRST_PLACE_UPDATE", isFirstUpdate);
        // setPackage keeps the broadcast inside this app.
        placeUpdateBroadcast.setPackage(context.getPackageName());
        context.sendBroadcast(placeUpdateBroadcast);
    }

    /**
     * Whether a current place is stored.
     * 
     * @param context
     */
    public boolean hasCurrentPlace(Context context) {
        String sharedPref = context.getSharedPreferences("LOCATION_HELPER_PREFS", Context.MODE_PRIVATE).getString(
                "KEY_CURRENT_PLACE", null);
        // An empty string counts as no stored place.
        return sharedPref != null && !TextUtils.isEmpty(sharedPref);
    }

    /**
     * Load current place from shared preferences.
     * 
     * @param context
     * @return
     */
    public static LocationPlace loadCurrentPlace(Context context) {
        // Never returns null: missing or unparsable data yields a fresh place computed on the
        // client.
        String sharedPref = context.getSharedPreferences("LOCATION_HELPER_PREFS", Context.MODE_PRIVATE).getString(
                "KEY_CURRENT_PLACE", null);
        LocationPlace place = null;
        if (sharedPref != null) {
            try {
                place = (LocationPlace) EventFactory.create(context, new JSONObject(sharedPref));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // something broke or no data!
        if (place == null) {
            place = new LocationPlace();
            place.startTime = System.currentTimeMillis();
            place.endTime = System.currentTimeMillis();
            place.calculatedOnClient = true;
            PlaceInfo placeInfo = new PlaceInfo();
            // MAX_VALUE coordinates stand for a place with no known position.
            placeInfo.latitude = Double.MAX_VALUE;
            placeInfo.longitude = Double.MAX_VALUE;
            place.setPlace(placeInfo);
        }
        return place;
    }

    /**
     * Requesting location update.
     * 
     * @param context
     * @param priorityLevel
     */
    public void requestLocationUpdate(Context context, BasePriority.PriorityLevel priorityLevel) {
        // The intent and priority are used only by overrides of startLocationService.
        Intent isCurrentlyMovingIntent = new Intent(context, CommandService.class);

        // request for location updates
        startLocationService(isCurrentlyMovingIntent, context, priorityLevel);
    }

    /**
     * To start the local service for location updates. Here so it can be
     * overridden to use a specific service.
     * 
     * @param locationServiceIntent
     *            Intent with the service to start.
     * @param context
     *            A context.
     * @param priorityLevel
     *            Priority to get location with.
     */
    protected void startLocationService(Intent locationServiceIntent, Context context, BasePriority.PriorityLevel priorityLevel) {
        // Always requests with 1, whatever priorityLevel is.
        com.lorvivel.gms.LocationHelper.requestLocationUpdates(context, 1);
    }

    /**
     * Called after the place is saved; does nothing here.
     * 
     * @param context
     * @param locationPlace
     */
    public void onPlaceSaved(Context context, LocationPlace locationPlace) {

    }
}
