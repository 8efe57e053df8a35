/*
 * Adds to PlacesSearchParams a list of extra nodes, possibly null, that NodeSearchTask merges with
 * device nodes and filters with the same query.
 */
package com.lorvivel.api;

import android.app.Activity;

import com.lorvivel.android.object.Node2;

import java.util.ArrayList;

public class NodeSearchParams extends PlacesSearchParams {
    public ArrayList<Node2> nodes;

    public NodeSearchParams(Activity activity, NodeListener callback, String query, int requestType, ArrayList<Node2> nodes) {
        super(activity, callback, query, requestType);
        this.nodes = nodes;
    }
}
