/*
 * Deletes a node on the server and in the local node table, and tells listeners through
 * broadcasts. A command comes either from an Intent, which enqueue builds and hands to
 * CommandService, or from a JSON object. addFieldsToJson writes lorvivelId and nodeName back under
 * the same keys the JSON constructor reads, so a saved command is rebuilt with the same values.
 * When the server call fails, a toast naming the node is shown.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.standalonesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes a node identified by lorvivelId. The server call is in executeOnline, while the local row
 * deletion and node broadcasts are in onCancel.
 */
public class DeleteNodeCommand extends ServiceCommand {
    private String lorvivelId;
    private String nodeName;

    public DeleteNodeCommand(Context context, Intent intent) {
        super(context, intent);
        this.lorvivelId = intent.getStringExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID");
        this.nodeName = intent.getStringExtra("com.lorvivel.android.EXTRA_NAME");
    }

    public DeleteNodeCommand(Context context, JSONObject object) {
        super(context, object);
        // optString gives an empty string for a missing key, while the Intent constructor gets
        // null for a missing extra, so the two paths differ when a value is absent.
        this.lorvivelId = object.optString("lorvivelId");
        this.nodeName = object.optString("nodeName");
    }

    /**
     * The message is a string resource formatted with nodeName. Both callers here pass null, since
     * no VolleyError is available in executeOnline.
     */
    protected void showRemoveError(VolleyError error) {
        CharSequence message = context.getString(R.string.lorvivel_sdk_error_occurred_while_trying_to_remove_node, nodeName);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void enqueue(Context context, String lorvivelId, String name) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 4);
        // These extra keys match the ones the Intent constructor reads, so a command built from
        // this intent gets the same id and name.
        intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", lorvivelId);
        intent.putExtra("com.lorvivel.android.EXTRA_NAME", name);
        CommandService.startCommand(context.getApplicationContext(), intent);
    }

    @Override
    public void executeOnline() {
        //step 1. Delete node from cloud
        String urlStr = ServerConfig.getApiServer(getContext()) + "api/nodes/" + lorvivelId;
        NetworkRequest.Builder builder = new NetworkRequest.Builder(urlStr, Request.Method.DELETE);
        builder.setSyncSource(syncSource);

        JSONObject response = NetworkRequestWrapper.sendBlocking(
                context.getApplicationContext(), builder.build());

        // A null response and a response that fails isSuccessResponse both show the error toast,
        // but only the second logs FAILED.
        if(response != null) {
            if (isSuccessResponse(response)) {
                Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK,
                        "DeleteNodeCommand", "executeOnline()", "SUCCESS");

                // broadcast labels update
                Intent intent = new Intent("com.lorvivel.android.ACTION_LABELS_DEFINITION_UPDATE");
                // Success sends only the labels-definition update. The node-update and
                // node-deleted broadcasts come from onCancel.
                context.sendBroadcast(intent);
            } else {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK,
                        "DeleteNodeCommand", "executeOnline()", "FAILED");
                showRemoveError(null);
            }
        } else { // fail
            showRemoveError(null);
        }
    }

    /**
     * Deletes the local row and broadcasts without looking at any server result. The delete
     * broadcast carries the lorvivelId.
     */
    @Override
    public void onCancel() {
        //step 2. Delete node from db
        NodeTable.getInstance(context).deleteNode(context, lorvivelId);

        //broadcast nodes update
        Intent intentNodes = new Intent("com.lorvivel.android.ACTION_NODES_UPDATE");
        context.sendBroadcast(intentNodes);

        //broadcast node delete
        Intent i = new Intent("com.lorvivel.android.ACTION_NODE_DELETED");
        i.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", lorvivelId);
        context.sendBroadcast(i);
    }

    @Override
    protected void addFieldsToJson(JSONObject jsonObject) throws JSONException {
        // The keys must stay equal to those read with optString in the JSON constructor.
        jsonObject.put("lorvivelId", lorvivelId);
        jsonObject.put("nodeName", nodeName);
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isOfflineCommand() {
        return true;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
