/*
 * Input for node creation: passes the activity, device label and callback on to TaskParams and
 * adds the place details used to build the node.
 */
package com.lorvivel.api;

import android.app.Activity;

import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.PlaceInput;

public class CreateNodeParams extends TaskParams {
    public CreateNodeParams(Activity activity, DeviceLabel deviceId, NodeListener callback, PlaceInput nodeInfo) {
        super(activity, deviceId, callback);
        this.nodeInfo = nodeInfo;
    }

    public PlaceInput nodeInfo;
}
