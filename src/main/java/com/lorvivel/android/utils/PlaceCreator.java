/*
 * Builds location nodes from a place input or from raw coordinates. resolvePlaceNode takes the
 * coordinates directly or waits for the details of a place id, then calls
 * LorvivelUtils.buildLocation. addPlace builds a node, creates it on the server from a worker
 * thread, labels it, stores it in NodeTable and reports to the listener.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.android.object.PlaceInput;
import com.lorvivel.api.LorvivelManager2;
import com.lorvivel.resources.place.AddPlaceListener;
import com.lorvivel.resources.place.PlaceNode;

import java.util.ArrayList;

public final class PlaceCreator {

    /**
     * With a one-element array, results[0] receives the distance in meters.
     */
    public static float distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /**
     * Blocks the caller for up to 10 seconds. Latitude starts as NaN, so the method returns null
     * when the details callback delivers null or the time runs out.
     */
    public static Node2 resolvePlaceNode(Context context, PlaceInput placeInput) {
        final PlaceInfo placeInfo = new PlaceInfo();
        placeInfo.latitude = Double.NaN;
        // A one-element array lets the callback set the flag; it is read and written only under
        // placeInfo's monitor.
        final boolean[] loaded = new boolean[1];

        if (TextUtils.isEmpty(placeInput.placeId)) {
            placeInfo.latitude = placeInput.latitude;
            placeInfo.longitude = placeInput.longitude;
            placeInfo.address = placeInput.address;

            // Setting the flag before the wait below makes that wait loop exit at once.
            synchronized (placeInfo) {
                loaded[0] = true;
                placeInfo.notifyAll();
            }
        } else {
            PlacesClient.getInstance(context).requestPlace(placeInput.placeId, new PlacesClient.PlaceCallback() {
                @Override
                public void onPlaceLoaded(PlaceInfo place) {
                    if (place != null) {
                        placeInfo.latitude = place.latitude;
                        placeInfo.longitude = place.longitude;
                        placeInfo.placeId = place.placeId;
                        placeInfo.name = place.name;
                        placeInfo.address = place.address;
                    }

                    synchronized (placeInfo) {
                        loaded[0] = true;
                        placeInfo.notifyAll();
                    }
                }
            });
        }

        // wait up to 10 seconds for the place details
        synchronized (placeInfo) {
            try {
                long deadline = System.currentTimeMillis() + 10000;
                long remaining = 10000;
                // The loop handles spurious wakeups and recomputes the remaining time from the
                // fixed deadline; an interrupt ends the wait and falls through to the NaN check.
                while (!loaded[0] && remaining > 0) {
                    placeInfo.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
            }
        }

        if (Double.isNaN(placeInfo.latitude)) return null;
        if (placeInfo == null) return null;

        return LorvivelUtils.buildLocation(placeInfo, false);
    }

    public static void addPlace(final Context context, final DeviceLabel label, double latitude, final double longitude, final String address, final String name, final AddPlaceListener listener) {
        addPlaceInBackground(context, latitude, longitude, address, name, label, listener);
    }

    /**
     * The network calls run on a new thread, so listener callbacks arrive on that thread, not on
     * the caller's. The label is sent in a separate request after creation, and the local label
     * list is set on the returned node before it is stored.
     */
    private static void addPlaceInBackground(final Context context, double latitude, final double longitude, final String address, final String name, final DeviceLabel label, final AddPlaceListener listener) {
        final PlaceInfo placeInfo = new PlaceInfo();
        placeInfo.latitude = latitude;
        placeInfo.longitude = longitude;
        placeInfo.privateName = name;
        placeInfo.address = address;

        final Node2 node = LorvivelUtils.buildLocation(placeInfo, true);
        final ArrayList labels = new ArrayList<>();
        labels.add(label);
        node.labels = labels;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Node2 decodedNode = LorvivelManager2.getInstance().createNodeBlocking(context, node, "inject_by_developer");
                if (decodedNode != null) {
                    NodeLabelUpdater.addLabelToNode(context, decodedNode, label);
                    decodedNode.labels = labels;
                    NodeTable.getInstance(context).insertNode(decodedNode, context);
                    listener.onSuccess(new PlaceNode(decodedNode.nodeId, decodedNode.name, decodedNode.address));
                } else {
                    listener.onFailure(25, "Something went wrong during request");
                }
            }
        }).start();
    }
}
