/*
 * Fetches place search results and single-place details over HTTP and hands them to callbacks.
 * Both public request methods follow the same path: a subclass hook builds the URL, a GET request
 * is queued through NetworkRequestWrapper, and the JSON response goes through a subclass parse
 * hook to the caller's callback. Failure at any step is reported as a null result rather than an
 * exception. Subclasses also supply location updates and a place list, and the shared lock object
 * ties search requests to cancelRequests.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.api.NetworkRequest;
import com.lorvivel.api.NetworkRequestWrapper;
import com.lorvivel.api.VolleyManager;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class PlacesClient {

    /**
     * Receives null when the URL hook returned null or the request failed, and otherwise whatever
     * parsePlaces returned.
     */
    public static interface PlacesCallback {
        void onPlacesLoaded(ArrayList<PlaceItem> places);
    }

    /**
     * Receives null on a null URL or a network error, and otherwise the result of parsePlace.
     */
    public static interface PlaceCallback {
        void onPlaceLoaded(PlaceInfo place);
    }

    public static class PlaceItem {
        private String name;
        private String id;
        private String address;

        public PlaceItem(String name, String id, String address) {
            this.name = name;
            this.id = id;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getAddress() {
            return address;
        }
    }

    /**
     * Used as the Volley request tag, so cancelRequests can find every search request queued with
     * it.
     */
    protected Object lock = new Object();

    public final void requestPlaces(String query, final PlacesCallback callback) {
        String url = buildPlacesUrl(query);
        // A null URL ends the call before any network work, and the callback runs at once on the
        // caller's thread.
        if(url == null) {
            if(callback != null) {
                callback.onPlacesLoaded(null);
            }
            return;
        }
        final NetworkRequest.Builder builder = new NetworkRequest.Builder(url,
                Request.Method.GET);
        builder.setTag(lock)
                .setSuccessListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing runs inside the success listener, and its result, null included,
                        // is passed to the callback unchanged.
                        ArrayList<PlaceItem> places = parsePlaces(response);
                        if(callback != null) {
                            callback.onPlacesLoaded(places);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(callback != null) {
                            callback.onPlacesLoaded(null);
                        }
                    }
                });


        // The application context is passed rather than the stored context itself.
        NetworkRequestWrapper.enqueueRequest(context.getApplicationContext(), builder.build());

    }

    public final void requestPlace(String placeId, final PlaceCallback callback) {
        final String url = buildPlaceUrl(placeId);
        if(url == null) {
            if(callback != null) {
                callback.onPlaceLoaded(null);
            }
            return;
        }

        final NetworkRequest.Builder builder = new NetworkRequest.Builder(url,
                Request.Method.GET);
        // This builder gets no tag, so cancelRequests does not reach detail requests.
        builder.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PlaceInfo place = parsePlace(response);
                if(callback != null) {
                    callback.onPlaceLoaded(place);
                }
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    callback.onPlaceLoaded(null);
                }
            }
        });

        NetworkRequestWrapper.enqueueRequest(context.getApplicationContext(), builder.build());
    }

    public final void cancelRequests() {
        // Cancels only the requests on VolleyManager's queue that carry the lock tag, which here
        // means those from requestPlaces.
        VolleyManager.getInstance(getContext()).getRequestQueue().cancelAll(lock);
    }

    private Context context;

    protected PlacesClient(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }


    public static PlacesClient getInstance(Context context) {
        // Always delegates to GooglePlacesSearch, so callers get that implementation whatever
        // subclass they expect.
        return GooglePlacesSearch.getInstance(context);
    }

    /**
     * Returning null makes requestPlaces report a null list without any network call.
     */
    abstract protected String buildPlacesUrl(String query);

    abstract protected ArrayList<PlaceItem> parsePlaces(JSONObject placesJson);

    abstract protected PlaceInfo parsePlace(JSONObject placeJson);

    /**
     * Returning null makes requestPlace report a null place without any network call.
     */
    abstract protected String buildPlaceUrl(String placeId);

    public abstract void reset();

    public abstract void updateLocation(Location location);

    public abstract ArrayList<Node2> getPlaces();

    private Listener provider;
    /**
     * Starts at 3 and changes only through updateState.
     */
    private int state = 3;

    public void setProvider(Listener provider) {
        this.provider = provider;
    }

    protected Listener getProvider() {
        return provider;
    }

    /** Sets the current state and broadcasts the places util state change action. */
    public void updateState(Context context, int state) {
        // The broadcast intent carries no extras and is sent through the passed context, not the
        // stored one.
        this.state = state;
        context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_PLACES_UTIL_STATE_CHANGED"));
    }

}
