/*
 * Builds a sorted list of Node2 entries in the background from stored devices plus the extra nodes
 * in NodeSearchParams, filters it by a query, and hands it to the params callback when the task
 * completes. Only requestType 2 fills the list; any other type yields an empty list that is still
 * delivered. The params field is set during the background search and read again in deliverResult,
 * which ties the two halves of one execution together.
 */
package com.lorvivel.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvivel.android.database.DeviceTableHandler;
import com.lorvivel.android.object.Node2;
import com.lorvivel.resources.device.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NodeSearchTask extends AsyncTask<NodeSearchParams, Void, ArrayList<Node2>> {

    private NodeSearchParams params;
    /**
     * Case-sensitive comparison; nodes with a null name sort before all named nodes.
     */
    private static Comparator<Node2> nameComparator = new Comparator<Node2>() {
        public int compare(Node2 place1, Node2 place2) {
            if (place1.getName() == null || place2.getName() == null) {
                return place1.getName() == null ? (place2.getName() == null ? 0 : -1) : 1;
            }
            // Because the comparison is case-sensitive, "Beta" sorts before "alpha", since 'B' is
            // 66 and 'a' is 97.
            return place1.getName().compareTo(place2.getName());
        }
    };

    @Override
    protected ArrayList<Node2> doInBackground(NodeSearchParams... params) {
        return searchNodes(params);
    }

    protected ArrayList<Node2> searchNodes(NodeSearchParams... paramsArray) {
        // Renames the worker thread after this class.
        Thread.currentThread().setName(getClass().getSimpleName());

        // Only the first params object is used, and an empty varargs array would throw here.
        params = paramsArray[0];
        ArrayList<Node2> combinedList = new ArrayList<>();

        switch (params.requestType) {
            case 2:
                // wifi devices are handed to the callback directly, the rest become nodes
                ArrayList<Device> devices = DeviceTableHandler.getInstance().getAllDevices(params.activity);
                ArrayList<Node2> nodes = new ArrayList<>();
                for (Device device : devices) {
                    // toNode runs for every device, including wifi devices whose node is then
                    // discarded.
                    Node2 n = device.toNode();
                    // equalsIgnoreCase matches "wifi" in any case, and getType must be non-null.
                    // Matching devices reach the callback on the background thread, and the
                    // callback must implement DeviceCallback or the cast fails.
                    if (device.getType().equalsIgnoreCase("wifi")) {
                        ((DeviceCallback) params.callback).onDeviceFound(device);
                        continue;
                    }
                    nodes.add(n);
                }
                // An empty or null query keeps every node, named or not. Otherwise only nodes with
                // a non-empty name that contains the query, ignoring case, are kept, so "Lab"
                // matches "main lab" but never an unnamed node.
                if (TextUtils.isEmpty(params.query)) {
                    combinedList.addAll(nodes);
                    if (params.nodes != null) combinedList.addAll(params.nodes);

                } else {
                    for (Node2 item : nodes) {
                        String label = item.getName();
                        if (!TextUtils.isEmpty(label) && label.toLowerCase().contains(params.query.toLowerCase())) {
                            combinedList.add(item);
                        }
                    }
                    if (params.nodes != null) {
                        for (Node2 item : params.nodes) {
                            String label = item.getName();
                            if (!TextUtils.isEmpty(label) && label.toLowerCase().contains(params.query.toLowerCase())) {
                                combinedList.add(item);
                            }
                        }
                    }
                }
                break;
        }


        // Sorting runs for every request type, including an empty result.
        Collections.sort(combinedList, nameComparator);
        return combinedList;
    }

    @Override
    protected void onPostExecute(ArrayList<Node2> result) {
        deliverResult(result);
    }

    /**
     * The AsyncTask default onPostExecute does nothing. A cancelled task delivers nothing, and a
     * null callback is skipped.
     */
    protected void deliverResult(ArrayList<Node2> nodes) {
        super.onPostExecute(nodes);
        if (isCancelled()) return;

        if (params.callback != null) {
            params.callback.onNodesLoaded(nodes);
        }
        return;
    }
}
