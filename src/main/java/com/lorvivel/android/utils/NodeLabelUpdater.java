/*
 * Attaches one label to a node on the server by sending {"ids":[labelId]} to
 * api/nodes/{nodeId}/labels and reading the result synchronously.
 */
package com.lorvivel.android.utils;

import android.content.Context;

import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.Node2;
import com.lorvivel.api.NetworkRequest;
import com.lorvivel.api.ServerConfig;
import com.lorvivel.api.VolleyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class NodeLabelUpdater {
    /**
     * Returns true only when the request yields a non-null JSON object; any exception, including a
     * failed cast of the result, gives false. It blocks, so PlaceCreator calls it from a worker
     * thread.
     */
    public static boolean addLabelToNode(Context context, Node2 node, DeviceLabel label) {
        StringBuilder url = new StringBuilder(ServerConfig.getApiServer(context))
                .append("api/nodes/").append(node.nodeId).append("/labels?");

        JSONObject result = null;
        try {
            JSONObject dataJson = new JSONObject();
            JSONArray labelsJson = new JSONArray();
            labelsJson.put(label.id);
            dataJson.put("ids", labelsJson);

            NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder(url.toString(), 1);
            requestBuilder.setBody(dataJson);
            Object requestResult = VolleyManager.getInstance(context)
                    .performCachedRequest(requestBuilder.build().create(context), false).result;
            result = (JSONObject) requestResult;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return result != null;
    }
}
