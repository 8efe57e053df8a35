/*
 * Parses a "nodes" array whose entries each wrap a Node2 under a "node" key.
 */
package com.lorvivel.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodesResponseParser extends ResponseParser {

    private ArrayList<com.lorvivel.android.object.Node2> nodes;

    @Override
    public void parse (String data, int statusCode) {
        try {
            nodes = new ArrayList<com.lorvivel.android.object.Node2>();
            JSONObject json = new JSONObject(data);
            if (json.has("nodes")) {
                JSONArray array = json.getJSONArray("nodes");
                com.lorvivel.android.object.Node2 node;
                for (int i = 0; i < array.length(); i++) {
                    node = new com.lorvivel.android.object.Node2();
                    // An entry with no "node" object throws, which marks the parser invalid. The
                    // nodes read before it stay in the list returned by getNodes.
                    node.fromJson(array.getJSONObject(i).getJSONObject("node"));
                    nodes.add(node);
                }
            }
        } catch (JSONException e) {
            this.valid = false;
            e.printStackTrace();
        }
    }

    public ArrayList<com.lorvivel.android.object.Node2> getNodes() {
        return this.nodes;
    }
}
