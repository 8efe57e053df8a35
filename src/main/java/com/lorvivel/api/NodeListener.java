/*
 * Callbacks for node results; CreateNodeTask2 calls onNodeUpdated with isFromServer true after
 * every uncancelled run when a listener is set, even if creation failed.
 */
package com.lorvivel.api;

import com.lorvivel.android.object.Node2;

import java.util.ArrayList;

    // used for Callbacks
    public interface NodeListener {
        void onNodesLoaded(ArrayList<Node2> loadedNodes);

        void onNodeAdded(Node2 newNode);

        void onNodeUpdated(Node2 updatedNode, boolean isFromServer);
        void onResultsReceived(ArrayList<Object> list);

        void onNodesRemoved(ArrayList<Node2> nodes);
    }
