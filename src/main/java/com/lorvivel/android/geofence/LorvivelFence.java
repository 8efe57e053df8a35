/*
 * Holds the node coordinates and identity shared by every fence kind; subclasses set the type, the
 * key and the Awareness fence itself.
 */
package com.lorvivel.android.geofence;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.lorvivel.android.object.Node2;

public abstract class LorvivelFence {
    protected LorvivelFenceType type;
    /**
     * Stays null unless a subclass assigns it.
     */
    protected AwarenessFence fence;

    protected String nodeId;
    protected double latitude;
    protected double longitude;
    protected long expiration;
    protected String key;

    public enum LorvivelFenceType {
        OTHER,
        ENTERING,
        EXITING
    }

    /**
     * The key built here ends in OTHER, so each subclass rebuilds it after changing type; e.g.
     * node n7 gets n7_OTHER, then n7_ENTERING.
     */
    public LorvivelFence(Node2 node) {
        nodeId = node.getNodeId();
        latitude = node.getLatitude();
        longitude = node.getLongitude();
        type = LorvivelFenceType.OTHER;
        expiration = 0;
        key = nodeId + "_" + type;
    }

    public String getNodeId() {
        return nodeId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public AwarenessFence getAwarenessFence() {
        return fence;
    }

    public String getKey() {
        return key;
    }

    public LorvivelFenceType getType() {
        return type;
    }
}
