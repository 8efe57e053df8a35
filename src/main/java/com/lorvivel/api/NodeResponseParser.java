/*
 * Reads a single "node" object from a reply into both its raw JSON and a populated Node2, copying
 * its label and enabled flag.
 */
package com.lorvivel.api;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeResponseParser extends ResponseParser {
    public JSONObject nodeJson; // The node as provided from the server
    public com.lorvivel.android.object.Node2 node; // A convenience build Node2 object. populated with data from nodeJson
    public String name;
    public int statusCode;
    public boolean enabled;
    public int count;

    @Override
    public void parse (String data, int statusCode) {
        // Stored before parsing, so it is set even when the body is not JSON. A JSON error is only
        // printed. A reply without "node" leaves node, name and enabled unchanged.
        this.statusCode = statusCode;
        try {
            JSONObject json = new JSONObject(data);
            nodeJson = json.optJSONObject("node");
            if (nodeJson != null) {
                node = new com.lorvivel.android.object.Node2();
                node.fromJson(nodeJson);
                name = node.label;
                enabled = node.enabled;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
