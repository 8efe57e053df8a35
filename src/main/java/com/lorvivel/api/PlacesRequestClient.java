package com.lorvivel.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Asks the map service for the places near a point, and for the next pages of that answer.
 */
public class PlacesRequestClient {

    public interface LookupCallback {
        void onResponse(ResponseParser result);

        void onError(Exception exception);
    }

    private static final String nearbyUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?key=" + ServerConfig.accessToken;

    private static PlacesRequestClient instance;
    private Context context;

    private PlacesRequestClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PlacesRequestClient getInstance(Context context) {
        if (instance == null) {
            instance = new PlacesRequestClient(context);
        }
        return instance;
    }

    public void searchNearby(double latitude, double longitude, LookupCallback callback, Object tag) {
        send(nearbyUrl + "&rankby=distance&location=" + latitude + "," + longitude, tag, true, callback);
    }

    public void fetchPage(Object tag, String pageToken, boolean shouldCache, LookupCallback callback) {
        send(nearbyUrl + "&pagetoken=" + pageToken, tag, shouldCache, callback);
    }

    private void send(String url, Object tag, boolean shouldCache, final LookupCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PlacesResponseParser parser = new PlacesResponseParser();
                parser.parse(response.toString(), 200);
                callback.onResponse(parser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }
}
