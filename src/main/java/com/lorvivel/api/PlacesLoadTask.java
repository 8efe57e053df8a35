/*
 * Builds the picker list on a background thread: the current place when allowed, then stored
 * "location" nodes filtered by the query, then place-search results. onItemsLoaded appends
 * nearbyNodes on the UI thread. The current-place step also starts an address lookup and a
 * nearby-places request whose callbacks arrive later and report through searchParams.callback
 * (onNodesRemoved, onNodesLoaded). nearbyNodes and placeNames are shared between those callbacks
 * and the load and post steps. searchPlaces blocks the worker thread for up to 10 seconds.
 */
package com.lorvivel.api;

import android.Manifest;
import android.location.Address;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInput;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.AddressLookup;
import com.lorvivel.android.utils.Listener;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.android.utils.PlaceCreator;
import com.lorvivel.android.utils.PlacesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Loads stored location nodes, the current place and place search results.
 */
public class PlacesLoadTask extends AsyncTask<PlacesSearchParams, Integer, ArrayList<Object>> {

    /**
     * Filled by the resolveAddress callback when the address does not belong to the first nearby
     * node; read back in loadItems for the same LocationPlace key.
     */
    HashMap<LocationPlace, String> placeNames = new HashMap<>();

    private PlacesSearchParams searchParams;
    /**
     * Set by the PlacesClient onConnected callback and set to null when a query is given;
     * onItemsLoaded appends it only if it is non-null by then.
     */
    private ArrayList<Node2> nearbyNodes;
    @Override
    protected ArrayList<Object> doInBackground(PlacesSearchParams... searchParamses) {
        return loadItems(searchParamses);
    }

    @Override
    protected void onPostExecute(ArrayList<Object> objects) {
        onItemsLoaded(objects);
    }

    protected ArrayList<Object> loadItems(PlacesSearchParams... searchParamses) {
        Thread.currentThread().setName(this.getClass().getSimpleName());

        searchParams = searchParamses[0];
        ArrayList<Object> result = new ArrayList<>();
        // Declared final so the onConnected callback can also use it to filter out nearby nodes
        // already stored.
        final ArrayList<Node2> dbResult = NodeTable.getInstance(searchParams.activity).getNodesByType(searchParams.activity, "location");

        // When openPermissionDialog returns true, the whole current-place and nearby step is
        // skipped and nearbyNodes keeps its earlier value.
        if(!StateAlertManager.getInstance().openPermissionDialog(searchParams.activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})){

            if(TextUtils.isEmpty(searchParams.query)){  // ignore place if filter is applied

                LocationHelper.getInstance();
                final LocationPlace currentPlace = LocationHelper.loadCurrentPlace(searchParams.activity);
                if(currentPlace != null && currentPlace.hasValidCoordinates()){

                    // The address lookup is started only when the name or the country is missing.
                    if(TextUtils.isEmpty(currentPlace.nodeName) || TextUtils.isEmpty(currentPlace.countryName)){
                        resolveAddress(currentPlace);
                    }

                    final PlacesClient placesClient = PlacesClient.getInstance(searchParams.activity);
                    // When connected, drops the nearby node within 25 m of the current place, then
                    // every nearby node within 25 m of a stored location node, and reports the
                    // rest through onNodesRemoved.
                    placesClient.setProvider(new Listener() {
                        @Override
                        public void onConnected() {
                            nearbyNodes = placesClient.getPlaces();

                            Node2 matchingNearbyNode = findNearestNode(currentPlace, nearbyNodes);
                            if(matchingNearbyNode != null){
                                nearbyNodes.remove(matchingNearbyNode);
                            }

                            // NB - remove all nearby nodes that already created in account.
                            for(Iterator<Node2> iterator = nearbyNodes.iterator(); iterator.hasNext();){
                                Node2 node = iterator.next();
                                boolean isExist = isNearAny(node, dbResult);
                                if(isExist) iterator.remove();
                            }

                            searchParams.callback.onNodesRemoved(nearbyNodes);
                        }

                        @Override
                        public void onDisconnected() {

                        }
                    });
                    placesClient.reset();
                    placesClient.updateLocation(currentPlace.toLocation());

                    // A fresh read of stored location nodes, used to test whether the user is
                    // within 25 m of one.
                    Node2 matchingNearbyNode = findNearestNode(currentPlace, NodeTable.getInstance(searchParams.activity).getNodesByType(searchParams.activity, "location"));
                    if(currentPlace.node == null || matchingNearbyNode == null){ // NB - show the current place only if the user is not in a stored place.
                        // The current place is skipped only when it has a node and a stored
                        // location node is within 25 m of it; in every other case it is added
                        // first in the list.
                        if((TextUtils.isEmpty(currentPlace.nodeName) || TextUtils.isEmpty(currentPlace.countryName)) && placeNames.containsKey(currentPlace)){
                            // placeNames holds a value only if the lookup callback has already
                            // run; until then countryName keeps its value.
                            currentPlace.countryName = placeNames.get(currentPlace);
                        }
                        result.add(currentPlace);
                    }
                }
            } else {
                nearbyNodes = null;
            }
        }

        // Request type 2 leaves out stored nodes, so the list holds only the current place and the
        // search results.
        if(searchParams.requestType != 2){
            if(TextUtils.isEmpty(searchParams.query)){
                result.addAll(dbResult);
            } else {
                for(Node2 node : dbResult){
                    String title = node.getTitle();
                    // Case-insensitive substring match, so the query "home" keeps a node titled
                    // "My Home". Nodes with an empty title are never kept when a query is set.
                    if(!TextUtils.isEmpty(title) && title.toLowerCase().contains(searchParams.query.toLowerCase())){
                        result.add(node);
                    }
                }
            }
        }

        // Search results come last, and the search runs even when the query is empty.
        result.addAll(searchPlaces(searchParams.query));

        return result;
    }

    protected void onItemsLoaded(ArrayList<Object> objects) {
        super.onPostExecute(objects);
        // After cancellation, neither nearbyNodes nor the callback is touched.
        if(isCancelled()) return;

        // Attach loaded 'nearby' category nodes.
        if(nearbyNodes != null){
            objects.addAll(nearbyNodes);
        }
        searchParams.callback.onResultsReceived(objects);
    }


    /**
     * Cancels earlier PlacesClient requests, issues one for term, and waits until the callback
     * sets the flag or 10000 ms pass. On a timeout or interrupt it returns whatever has been added
     * so far, possibly nothing.
     */
    protected ArrayList<PlaceInput> searchPlaces(String term) {
        final ArrayList<PlaceInput> places = new ArrayList<>();
        // A one-element array lets the anonymous callback set a flag that this method reads.
        final boolean[] loaded = new boolean[1];

        PlacesClient placesClient = PlacesClient.getInstance(searchParams.activity);
        placesClient.cancelRequests();
        placesClient.requestPlaces(term, new PlacesClient.PlacesCallback() {
            @Override
            public void onPlacesLoaded(ArrayList<PlacesClient.PlaceItem> placeItems) {
                if(placeItems != null) {
                    for (PlacesClient.PlaceItem placeItem : placeItems) {
                        places.add(new PlaceInput(placeItem.getName(), placeItem.getAddress(), placeItem.getId()));
                    }
                }

                synchronized (places){
                    loaded[0] = true;
                    places.notifyAll();
                }
            }
        });

        // Wait up to 10 seconds for the search results.
        synchronized (places){
            try {
                // The flag is checked while holding the monitor, so a callback that finished
                // before the wait is not missed and no full timeout is spent.
                if (!loaded[0]) places.wait(10000);
            } catch (InterruptedException e) { }
        }

        return places;
    }

    /**
     * Returns the first node in list order that lies within 25 m, not necessarily the closest one.
     * Returns null for a null place or when no node is that close.
     */
    private Node2 findNearestNode(LocationPlace currentPlace, ArrayList<Node2> dbResult) {
        if(currentPlace == null) return null;

        Node2 minNode = null;
        for(int i = 0; i < dbResult.size(); i++){
            Node2 node = dbResult.get(i);
            float radiusMeters = 25;
            if(PlaceCreator.distanceMeters(
                    currentPlace.latitude, currentPlace.longitude,
                    node.getLatitude(), node.getLongitude()) <= radiusMeters) {
                minNode = node;
                break;
            }
        }

        return minNode;
    }

    /**
     * True as soon as any stored node lies within 25 m of node; false for a null or empty list.
     */
    private boolean isNearAny(Node2 node, ArrayList<Node2> dbResult) {
        if(dbResult == null || dbResult.isEmpty()) return false;

        boolean isNear = false;
        for(Node2 node1 : dbResult){
            double distanceMeters = PlaceCreator.distanceMeters(node.getLatitude(), node.getLongitude(), node1.getLatitude(), node1.getLongitude());
            if(distanceMeters <= 25){
                isNear = true;
                break;
            }
        }
        return isNear;
    }

    /**
     * Joins the address lines of the first lookup result with ", ". It updates the first nearby
     * node's address and reports through onNodesLoaded when that node has exactly the place's
     * coordinates; otherwise it stores a non-empty result in placeNames.
     */
    private void resolveAddress(final LocationPlace place) {
        final AddressLookup lookup = AddressLookup.newInstance(searchParams.activity);
        lookup.lookupAddress(place.latitude, place.longitude, new AddressLookup.AddressCallback() {
            @Override
            public void onAddressesReceived(List<Address> addresses) {
                String addressString = "";
                if(addresses != null && !addresses.isEmpty()){
                    // getMaxAddressLineIndex is -1 when there are no lines, which leaves
                    // addressString empty.
                    int maxAddressIndex = addresses.get(0).getMaxAddressLineIndex();
                    if(maxAddressIndex >= 0){
                        String constructedAddress = "";
                        for(int i = 0; i <= maxAddressIndex; i++){
                            constructedAddress += addresses.get(0).getAddressLine(i) + ", ";
                        }

                        // Removes the trailing ", ": lines "A" and "B" build "A, B, ", which
                        // becomes "A, B".
                        addressString = constructedAddress.substring(0, constructedAddress.length() - ", ".length());

                    }

                    // Update only if item is not removed from location.
                    if(nearbyNodes != null && !nearbyNodes.isEmpty() && nearbyNodes.get(0).getLatitude() == place.latitude && nearbyNodes.get(0).getLongitude() == place.longitude){
                        Node2 node = nearbyNodes.get(0);
                        node.address = addressString;
                        nearbyNodes.set(0, node);

                        searchParams.callback.onNodesLoaded(nearbyNodes);

                    } else {
                        if(!TextUtils.isEmpty(addressString)){
                            placeNames.put(place, addressString);
                        }
                    }
                }
            }
        });
    }
}
