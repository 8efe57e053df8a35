/*
 * Task parameters that add the Node2 being worked on to the activity, DeviceLabel and listener of
 * TaskParams; UpdateNodeLabelsTask reads all four.
 */
package com.lorvivel.api;

import android.app.Activity;

import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.Node2;

public class NodeTaskParams extends TaskParams {

    public Node2 node;

    public NodeTaskParams(Activity activity, DeviceLabel place, NodeListener listener, Node2 node) {
        super(activity, place, listener);
        this.activity = activity;
        this.node = node;
        this.place = place;
        this.listener = listener;
    }
}
