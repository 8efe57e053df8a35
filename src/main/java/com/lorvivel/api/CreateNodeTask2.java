/*
 * Creates a node off the main thread and reports the result on it. createNode resolves the place
 * input into a node, attaches the params' place label if present, creates it through
 * LorvivelManager2 with a blocking call, and stores a created node in NodeTable. onNodeCreated
 * then broadcasts ACTION_NODES_UPDATE with the new node's id or shows an error toast, and notifies
 * the listener, unless the task was cancelled.
 */
package com.lorvivel.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.utils.NodeLabelUpdater;
import com.lorvivel.android.utils.PlaceCreator;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class CreateNodeTask2 extends AsyncTask<CreateNodeParams, Void, Node2> {

    /**
     * Set by createNode on the background thread and read by onNodeCreated afterwards, so
     * onNodeCreated must not run before createNode.
     */
    private CreateNodeParams params;

    @Override
    protected Node2 doInBackground(CreateNodeParams... params) {
        return createNode(params);
    }

    @Override
    protected void onPostExecute(Node2 node) {
        onNodeCreated(node);
    }

    protected Node2 createNode(CreateNodeParams... params) {
        // Only the first params element is used; any others are ignored.
        this.params = params[0];
        Node2 node = PlaceCreator.resolvePlaceNode(this.params.activity, this.params.nodeInfo);

        // A place input that cannot be resolved ends the task with null, which onNodeCreated
        // treats as a failure.
        if (node == null) {
            return null;
        }

        if (this.params.place != null) {
            ArrayList<DeviceLabel> deviceLabels = new ArrayList<>();
            deviceLabels.add(this.params.place);
            node.deviceLabels = deviceLabels;
        }

        Node2 createdNode = LorvivelManager2.getInstance().createNodeBlocking(this.params.activity, node, null);
        if (createdNode != null) {
            if (this.params.place != null) {
                // The created node gets the same single-label list before it is stored, so the
                // inserted row carries the place label.
                NodeLabelUpdater.addLabelToNode(this.params.activity, createdNode, this.params.place);
                ArrayList<DeviceLabel> deviceLabels = new ArrayList<>();
                deviceLabels.add(this.params.place);
                createdNode.deviceLabels = deviceLabels;
            }
            // Insert to DB
            NodeTable.getInstance(this.params.activity).insertNode(createdNode, this.params.activity);
        }
        return createdNode;
    }

    protected void onNodeCreated(Node2 node) {
        super.onPostExecute(node);

        // A cancelled task skips the broadcast, the toast and every listener call.
        if (isCancelled()) {
            return;
        }

        if (node != null) {
            Intent nodesUpdateIntent = new Intent(new Intent("com.lorvivel.android.ACTION_NODES_UPDATE"));
            nodesUpdateIntent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", node.lorvivelId);
            params.activity.sendBroadcast(nodesUpdateIntent);
        } else {
            // failed to create node.  show error toast
            Toast.makeText(params.activity, params.activity.getString(R.string.lorvivel_sdk_error_when_creating_node), Toast.LENGTH_LONG).show();
            if (params.listener != null) {
                params.listener.onNodeAdded(node);
            }
        }

        if (params.listener != null) {
            params.listener.onNodeUpdated(node, true);
        }

    }
}
