/*
 * Bundles the activity, node listener, node and device label that a node action needs into one
 * object with public, mutable fields, stored as given.
 */
package com.lorvivel.api;

import android.app.Activity;

import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.Node2;

public class ActionContext {

    public Activity activity;
    public NodeListener listener;
    public Node2 node;
    public DeviceLabel device;

    public ActionContext(Activity activity, NodeListener listener, Node2 node, DeviceLabel device) {
        this.activity = activity;
        this.listener = listener;
        this.node = node;
        this.device = device;
    }
}
