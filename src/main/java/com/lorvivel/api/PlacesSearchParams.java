package com.lorvivel.api;

import android.app.Activity;

/**
 * What a place or node search looks for: the text typed (empty for all), the kind of request, the
 * screen it runs for and who hears the results.
 */
public class PlacesSearchParams {
    public Activity activity;
    public NodeListener callback;
    public String query;
    public int requestType;

    public PlacesSearchParams(Activity activity, NodeListener callback, String query, int requestType) {
        this.activity = activity;
        this.callback = callback;
        this.query = query;
        this.requestType = requestType;
    }
}
