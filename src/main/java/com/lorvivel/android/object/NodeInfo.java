package com.lorvivel.android.object;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * What the timeline and notifications need of a stored node; Node2 is the full node.
 * lorvivelId and nodeId both hold the server's id of the node.
 */
public class NodeInfo {
    public String lorvivelId;
    public String nodeId;
    public String relatedId;
    public String name;
    public String displayName;
    public String image;
    public ArrayList<DeviceLabel> labels = new ArrayList<>();
    public LocationRecord locationRecord;
    public LocationRecord location;

    public String getName() {
        return name;
    }

    public String getLorvivelId() {
        return lorvivelId;
    }

    public String getNodeId() {
        return TextUtils.isEmpty(nodeId) ? lorvivelId : nodeId;
    }

    /**
     * The display name when there is one, else the name.
     */
    public String getTitle() {
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    /**
     * The Lorvivel id of the node's first label, or null without labels.
     */
    public String getLabelId() {
        return labels == null || labels.isEmpty() || labels.get(0) == null ? null : labels.get(0).id;
    }

    public double getLatitude() {
        LocationRecord record = getLocationRecord();
        return record == null ? 0 : record.latitude;
    }

    public double getLongitude() {
        LocationRecord record = getLocationRecord();
        return record == null ? 0 : record.longitude;
    }

    /**
     * The node's place: locationRecord, or location where only that one was set.
     */
    protected LocationRecord getLocationRecord() {
        return locationRecord != null ? locationRecord : location;
    }
}
