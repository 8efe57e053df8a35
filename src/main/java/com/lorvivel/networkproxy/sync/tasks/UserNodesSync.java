/*
 * Refreshes the locally stored user nodes from the server and turns location nodes into geofences.
 * It inherits SyncTask's timing, so it runs when forced or once four hours have passed since the
 * last sync. execute fetches the node list from the API server, and onResultSuccess hands the
 * response to processNodes. processNodes rebuilds the node table, registers fences and broadcasts
 * an update, and only then completes the run from its own thread.
 */
package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.geofence.EnteringFence;
import com.lorvivel.android.geofence.ExitingFence;
import com.lorvivel.android.geofence.LorvivelFence;
import com.lorvivel.android.geofence.LorvivelFenceManager;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.api.ApiRequestContext;
import com.lorvivel.api.NetworkRequestWrapper;
import com.lorvivel.api.NodesResponseParser;
import com.lorvivel.api.ServerConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserNodesSync extends SyncTask {

    protected UserNodesSync(Context context, SyncSource pSource, SyncListener listener) {
        this(context, false, pSource, listener);
    }

    protected UserNodesSync(Context context, boolean pIsForceSync, SyncSource pSource, SyncListener listener) {
        super(context, pIsForceSync, pSource, listener);
        this.logTag = "NodesSync";
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.USER_NODES;
    }

    @Override
    public void onResultSuccess(BaseResponseData response, Object cookie) {
        // This override does not call super.onResultSuccess. processNodes signals completion once
        // the background work ends, and errors fall through to SyncTask.onResultError.
        processNodes((JSONObject) response.getResponse(), response.getStatusCode());
        logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, logTag, "onResultSuccess", "Type: " + getSyncType().name() + " isForceSync: " + isForceSync());
    }

    @Override
    protected void execute() {
        logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "sync", "Type: " + getSyncType().name() + " isForceSync: " + isForceSync() + " Chunk: " + chunkIndex);
        // The URL uses the API server rather than getBaseUrl. The request sends method code 0 with
        // no payload, no version and source NotDefined, and passes this task as the result
        // callback.
        String url = ServerConfig.getApiServer(context) + "api/nodes/";
        NetworkRequestWrapper.execute(new ApiRequestContext(context, url, 0, null, this), null, null, SyncSource.NotDefined);
    }

    private void processNodes(final JSONObject response, final int statusCode) {
        // Parsing and database work run on a new thread, so onResultSuccess returns before the
        // table is updated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null response, or one without a "nodes" value, leaves the table and fences
                // untouched. The broadcast and completion below still happen.
                if (response != null && !response.isNull("nodes")) {
                    NodesResponseParser nodesResponseParser = new NodesResponseParser();
                    nodesResponseParser.parse(response.toString(), statusCode);
                    ArrayList<Node2> nodes = nodesResponseParser.getNodes();
                    NodeTable nodeTable = NodeTable.getInstance(getContext());
                    // The table is cleared before inserting, so the response replaces every stored
                    // node.
                    nodeTable.clearAll(getContext());
                    ArrayList<LorvivelFence> fences = new ArrayList<>();
                    for (Node2 node : nodes) {
                        nodeTable.insertNode(node, getContext());
                        // The permission check is repeated for each node. When it fails, the node
                        // is still stored but gets no fences, and a warning is logged for that
                        // node.
                        if (!StateAlertManager.getInstance().handleLocationRequest(getContext())) {
                            String type = getSyncType().name();
                            boolean isForceSync = isForceSync();
                            logger.log(Logger.Level.WARNING, Logger.Category.SYNC_MANAGER, Logger.Type.LOCATION, logTag, "parse", "Type: " + type + " isForceSync: " + isForceSync + " location permission is not granted by the user");
                        } else if (node.getType().equalsIgnoreCase("location")) {
                            // Each location node gets an entering and an exiting fence.
                            LorvivelFence enteringFence = new EnteringFence(node);
                            LorvivelFence exitingFence = new ExitingFence(node);
                            fences.add(enteringFence);
                            fences.add(exitingFence);
                        }
                    }
                    // Example: three nodes, two of type location, with permission granted give
                    // four fences. With no location nodes, the array passed is empty.
                    LorvivelFenceManager.addFences(getContext(), fences.toArray(new LorvivelFence[fences.size()]));
                    nodeTable.loadCachedNodes(getContext());
                }

                Intent intent = new Intent("com.lorvivel.android.ACTION_NODES_UPDATE");
                getContext().sendBroadcast(intent);
                // Calls SyncTask's onSyncCompleted, which notifies the listener and clears
                // running, after the broadcast has been sent.
                UserNodesSync.super.onSyncCompleted(SyncType.USER_NODES, isForceSync());
            }
        }).start();
    }

    @Override
    protected long getInterval() {
        return 4 * DateUtils.HOUR_IN_MILLIS;
    }
}
