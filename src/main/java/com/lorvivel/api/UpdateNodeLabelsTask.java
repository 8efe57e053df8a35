/*
 * Adds params.place as a label on params.node in a background thread, then saves the node to
 * NodeTable and, on the UI thread, broadcasts ACTION_NODES_UPDATE and notifies the listener.
 * params is set in updateNode and read in onNodeUpdated, relying on AsyncTask running
 * doInBackground before onPostExecute.
 */
package com.lorvivel.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.utils.NodeLabelUpdater;

public class UpdateNodeLabelsTask extends AsyncTask<NodeTaskParams, Integer, Node2> {

    private NodeTaskParams params;

    @Override
    protected Node2 doInBackground(NodeTaskParams... nodeTaskParamses) {
        return updateNode(nodeTaskParamses);
    }

    @Override
    protected void onPostExecute(Node2 node) {
        onNodeUpdated(node);
    }

    protected Node2 updateNode(NodeTaskParams... nodeTaskParamses) {
        Thread.currentThread().setName(this.getClass().getSimpleName());
        params = nodeTaskParamses[0];
        // With no place given, the node is only saved locally.
        if(params.place != null){
            // The label is added to the local list only if NodeLabelUpdater reports success, so a
            // failed update leaves labels unchanged; the node is saved either way.
            if(!params.node.labels.contains(params.place)) {
                boolean added = NodeLabelUpdater.addLabelToNode(params.activity, params.node, params.place);
                if(added) params.node.labels.add(params.place);
            }
        }
        NodeTable.getInstance(params.activity).updateNode(params.activity, params.node);
        return params.node;
    }

    /**
     * Passes false to onNodeUpdated, where CreateNodeTask passes true for a newly created node.
     */
    protected void onNodeUpdated(Node2 node) {
        super.onPostExecute(node);
        if(isCancelled()) return;
        if(node != null){
            Intent intent = new Intent(new Intent("com.lorvivel.android.ACTION_NODES_UPDATE"));
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", node.lorvivelId);
            params.activity.sendBroadcast(intent);
            if(params.listener != null) params.listener.onNodeUpdated(node, false);
        } else {
            Toast.makeText(params.activity, "an error accured while tried to update node labels. please try again", Toast.LENGTH_LONG).show();
            params.listener.onNodeAdded(node);
        }
    }
}
