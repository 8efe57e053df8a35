/*
 * A singleton places client that searches near a location, follows next-page tokens, and collects
 * the resulting nodes and place details in two lists. getPlaces exposes the node list. It also
 * builds the autocomplete and details URLs for the base class and parses their JSON.
 * updateLocation starts the chain, each response either requests the next page or ends it, and
 * reset cancels queued requests that carry requestTag. updateState receives 1 when a search
 * starts, 2 before each page fetch, and 3 when a response is empty or the chain stops.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.location.Location;

import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInfo;
import com.lorvivel.api.PlacesRequestClient;
import com.lorvivel.api.PlacesResponseParser;
import com.lorvivel.api.ResponseParser;
import com.lorvivel.api.ServerConfig;
import com.lorvivel.api.VolleyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GooglePlacesSearch extends PlacesClient {
    /**
     * Created on the first getInstance call with the context passed then; later contexts are
     * ignored.
     */
    private static GooglePlacesSearch instance;

    /**
     * The number of retries allowed per page token on INVALID_REQUEST; each new token starts again
     * at this count.
     */
    private final int maxRetries = 3;
    private PlacesRequestClient locationLookup;
    /**
     * Lets reset cancel the first search in the Volley queue; the same tag is passed to the page
     * fetches.
     */
    private final Object requestTag = new Object();
    /**
     * A non-empty first page replaces both lists, and later pages append to them; getPlaces
     * returns this live list, not a copy.
     */
    private ArrayList<Node2> nodes = new ArrayList<>();
    private ArrayList<PlaceInfo> places = new ArrayList<>();


    private GooglePlacesSearch(Context context) {
        super(context);
        locationLookup = PlacesRequestClient.getInstance(context);
    }

    public static GooglePlacesSearch getInstance(Context context) {
        if (instance == null) {
            instance = new GooglePlacesSearch(context);
        }
        return instance;
    }

    @Override
    public ArrayList<Node2> getPlaces() {
        return nodes;
    }

    @Override
    public void updateLocation(final Location location) {
        updateState(getContext(), 1);

        // A null location reports a disconnect and starts no search, after the state has already
        // been set to 1.
        if (location == null) {
            if (getProvider() != null) getProvider().onDisconnected();
            return;
        }

        searchNear(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void reset() {
        VolleyManager.getInstance(getContext()).getRequestQueue().cancelAll(requestTag);
    }

    private void searchNear(double lat, double lon) {
        locationLookup.searchNearby(lat, lon, new PlacesRequestClient.LookupCallback() {
            @Override
            public void onResponse(ResponseParser result) {
                PlacesResponseParser response = (PlacesResponseParser) result;
                ArrayList<Node2> placeNodes = response.placeNodes;
                if (placeNodes != null && placeNodes.size() > 0) {
                    // Only a non-empty first page replaces the old results, so an empty response
                    // keeps the previous search's nodes.
                    nodes.clear();
                    nodes.addAll(placeNodes);
                    places.clear();
                    places.addAll(response.places);
                    if (getProvider() != null) getProvider().onConnected();
                } else {
                    updateState(getContext(), 3);
                }

                // On the first page ZERO_RESULTS still follows a next-page token; later pages
                // continue only on OK.
                if (response.status.equalsIgnoreCase("OK")
                        || response.status.equalsIgnoreCase("ZERO_RESULTS")) {
                    //perfect, continue for next pages
                    if (response.nextPageToken != null && !response.nextPageToken.equalsIgnoreCase("")) {
                        searchWithPageToken(response.nextPageToken, maxRetries);
                    } else {
                        updateState(getContext(), 3);
                    }
                } else {
                    updateState(getContext(), 3);
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                updateState(getContext(), 3);
            }
        }, requestTag);
    }

    private void searchWithPageToken(final String pageToken, final int attemptsLeft) {
        updateState(getContext(), 2);
        locationLookup.fetchPage(requestTag, pageToken, false, new PlacesRequestClient.LookupCallback() {
            @Override
            public void onResponse(ResponseParser result) {
                PlacesResponseParser response = (PlacesResponseParser) result;
                ArrayList<Node2> placeNodes = response.placeNodes;
                if (placeNodes != null && placeNodes.size() > 0) {
                    places.addAll(response.places);
                    nodes.addAll(placeNodes);
                    if (getProvider() != null) getProvider().onConnected();
                }

                // Retries the same token: with maxRetries 3 the calls run with 3, 2, 1 and 0
                // attempts left, so one token is requested at most four times before the state
                // goes to 3. Nodes from an INVALID_REQUEST response are still appended above.
                if (response.status.equalsIgnoreCase("INVALID_REQUEST")
                        && pageToken != null && !pageToken.equalsIgnoreCase("")) {
                    //we would like to retry a few times again for the current page token
                    if (attemptsLeft > 0) {
                        searchWithPageToken(pageToken, attemptsLeft - 1);
                    } else {
                        updateState(getContext(), 3);
                    }
                } else if (response.status.equalsIgnoreCase("OK")) {
                    //perfect, continue for next pages
                    if (response.nextPageToken != null && !response.nextPageToken.equalsIgnoreCase("")) {
                        searchWithPageToken(response.nextPageToken, maxRetries);
                    } else {
                        updateState(getContext(), 3);
                    }
                } else {
                    updateState(getContext(), 3);
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                updateState(getContext(), 3);
            }
        });
    }

    @Override
    public ArrayList<PlaceItem> parsePlaces(JSONObject jsonObject) {
        // Reads description, place_id and id from each prediction; a JSON error ends the loop and
        // returns the items read so far.
        ArrayList<PlaceItem> places = new ArrayList<>();
        try {
            JSONArray predictions = jsonObject.getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                String address = predictions.getJSONObject(i).getString("description");
                String placeId = predictions.getJSONObject(i).getString("place_id");
                String id = predictions.getJSONObject(i).getString("id");
                places.add(new PlacesClient.PlaceItem(address, placeId, id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }

    @Override
    protected String buildPlacesUrl(String searchKeyword) {
        // The keyword is URL-encoded as UTF-8, so spaces and ampersands cannot break the query;
        // null is returned if the encoding is rejected.
        String url = null;
        try {
            url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?"
                    + "sensor=false&key=" + ServerConfig.accessToken
                    + "&input=" + URLEncoder.encode(searchKeyword, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected String buildPlaceUrl(String placeId) {
        return "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId + "&key=" + ServerConfig.accessToken;
    }

    @Override
    protected PlaceInfo parsePlace(JSONObject json) {
        // The coordinates are required, and a missing one makes the method return null; name,
        // place_id and address fall back to empty strings through optString.
        try {
            JSONObject result = json.getJSONObject("result");
            double lng = result.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            double lat = result.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
            String name = result.optString("name");
            String placeId = result.optString("place_id");
            String address = result.optString("formatted_address");

            PlaceInfo place = new PlaceInfo();
            place.name = name;
            place.address = address;
            place.placeId = placeId;
            place.longitude = lng;
            place.latitude = lat;
            return place;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
