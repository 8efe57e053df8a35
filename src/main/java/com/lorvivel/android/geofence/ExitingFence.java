/*
 * Builds an Awareness location fence that fires on leaving a 50 metre radius around a node, keyed
 * nodeId_EXITING.
 */
package com.lorvivel.android.geofence;

import com.google.android.gms.awareness.fence.LocationFence;
import com.lorvivel.android.object.Node2;

public class ExitingFence extends LorvivelFence {
    public ExitingFence(Node2 node) {
        super(node);
        type = LorvivelFence.LorvivelFenceType.EXITING;
        key = nodeId + "_" + type;
        fence = LocationFence.exiting(latitude, longitude, 50.0);
    }
}
