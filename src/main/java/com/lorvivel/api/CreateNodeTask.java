/*
 * Creates a node on the server from a background thread, stores the returned node in NodeTable,
 * then on the UI thread either broadcasts a nodes-update intent and notifies the listener, or
 * shows an error toast. params is assigned in createNode and read again in onNodeCreated, so
 * createNode must run before onNodeCreated, which AsyncTask's doInBackground-then-onPostExecute
 * order ensures.
 */
package com.lorvivel.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.standalonesdk.R;

import org.json.JSONObject;

public class CreateNodeTask extends AsyncTask<ActionContext, Integer, Node2> {

    /**
     * Set from the first argument in createNode; supplies the activity and listener for both the
     * request and the UI step.
     */
    private ActionContext params;

    @Override
    protected Node2 doInBackground(ActionContext... actionContexts) {
        return createNode(actionContexts);
    }

    @Override
    protected void onPostExecute(Node2 node) {
        onNodeCreated(node);
    }

    /**
     * Only the first ActionContext is used. The node is written to NodeTable only when the server
     * call produced one, and any exception during the call or the insert yields null.
     */
    protected Node2 createNode(ActionContext... actionContexts) {
        Thread.currentThread().setName(this.getClass().getSimpleName());
        params = actionContexts[0];
        try {
            Node2 node = createNodeBlocking(params.node);
            if(node != null){
                NodeTable.getInstance(params.activity).insertNode(node, params.activity);
            }
            return node;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns early when the task was cancelled. A non-null node triggers ACTION_NODES_UPDATE with
     * its lorvivelId and onNodeUpdated(node, true). A null node shows the error toast and passes
     * null to onNodeAdded.
     */
    protected void onNodeCreated(Node2 object) {
        super.onPostExecute(object);
        if(isCancelled()) return;
        if(object != null){
            Intent intent = new Intent(new Intent("com.lorvivel.android.ACTION_NODES_UPDATE"));
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", object.lorvivelId);
            params.activity.sendBroadcast(intent);
            if(params.listener != null) params.listener.onNodeUpdated(object, true);
        } else {
            Toast.makeText(params.activity, params.activity.getString(R.string.lorvivel_sdk_error_when_creating_node), Toast.LENGTH_LONG).show();
            if(params.listener != null) params.listener.onNodeAdded(object);
        }
    }

    /**
     * Sends POST to the API server base plus "api/nodes/" with body {"node": node JSON plus
     * "node_type"}. The reply is read as a JSONObject, and a missing status_code is passed as 0.
     * Any exception, such as a non-JSON result, returns null.
     */
    private Node2 createNodeBlocking(Node2 node) {
        String endpoint = "api/nodes/";
        String url = ServerConfig.getApiServer(params.activity) + endpoint;
        JSONObject request = new JSONObject();
        try {
            JSONObject innerNode = node.toJson();
            innerNode.put("node_type", NetworkUtils.getNodeTypeName(node));
            request.put("node", innerNode);

            NetworkRequest.Builder builder = new NetworkRequest.Builder(url, Request.Method.POST);
            builder.setBody(request);
            NetworkRequest networkRequest = builder.build();

            ApiJsonRequest jsonRequest = networkRequest.create(params.activity);
            Response response = VolleyManager.getInstance(params.activity).performCachedRequest(jsonRequest, false);

            JSONObject json = (JSONObject) response.result;
            NodeResponseParser parser = new NodeResponseParser();
            parser.parse(((JSONObject) response.result).toString(), json.optInt("status_code", 0));
            parser.count = node.localId;

            // The logged text includes parser.isValid(), but the returned node does not depend on
            // it.
            String message = String.format("Success: %s : %s : %s", parser.isValid(), "POST", url);

            Logger.log(params.activity, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.CALLBACK, "AddServiceTask", "createNodeBlocking()",
                    message);

            return parser.node;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
