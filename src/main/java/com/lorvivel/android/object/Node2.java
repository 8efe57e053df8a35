package com.lorvivel.android.object;

import android.text.TextUtils;

import com.lorvivel.resources.device.Capability;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A node of the user's graph as the server knows it: a device, a person or a location. The JSON
 * form (toJson, fromJson) is what the nodes API sends and receives and what NodeTable stores.
 * labels and deviceLabels are the node's labels; deviceLabels is where a node about to be
 * created carries them, and either is read as the node's labels.
 */
public class Node2 extends NodeInfo {
    public String id;
    public int localId;
    public int count;
    public String label;
    public String deviceName;
    public String nodeType;
    public String type;
    public String category;
    public int categoryCode;
    public int typeCode;
    public String vendor;
    public String model;
    public String deviceId;
    public String macAddress;
    public String ipAddress;
    public String address;
    public String city;
    public String imageUrl;
    public String nruid;
    public String placeType;
    public String reference;
    public String vicinity;
    public boolean enabled = true;
    public boolean active = true;
    public boolean authenticationRequired;
    public boolean locationBased;
    public boolean isMe;
    public ArrayList<Capability> capabilities = new ArrayList<>();
    public ArrayList<DeviceLabel> deviceLabels = new ArrayList<>();
    public ArrayList<String> networks = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public ArrayList<String> getNetworks() {
        return networks;
    }

    public boolean isDevice() {
        return "device".equalsIgnoreCase(type);
    }

    public boolean isPerson() {
        return "person".equalsIgnoreCase(type);
    }

    public boolean isLocation() {
        return "location".equalsIgnoreCase(type);
    }

    public boolean isLocationBased() {
        return locationBased;
    }

    /**
     * labels, or deviceLabels when labels is empty.
     */
    public ArrayList<DeviceLabel> getAllLabels() {
        return labels != null && !labels.isEmpty() ? labels : deviceLabels;
    }

    public boolean hasLabel(String labelName) {
        for (DeviceLabel deviceLabel : getAllLabels()) {
            if (deviceLabel != null && deviceLabel.name != null && deviceLabel.name.equalsIgnoreCase(labelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The labels' display names joined by ", ", or null without labels.
     */
    public String getLabelText() {
        StringBuilder text = new StringBuilder();
        for (DeviceLabel deviceLabel : getAllLabels()) {
            if (deviceLabel == null) continue;
            String labelName = TextUtils.isEmpty(deviceLabel.displayName) ? deviceLabel.name : deviceLabel.displayName;
            if (TextUtils.isEmpty(labelName)) continue;
            if (text.length() > 0) text.append(", ");
            text.append(labelName);
        }
        return text.length() == 0 ? null : text.toString();
    }

    /**
     * Two copies of one node (as read from NodeTable at different times) are equal: their server
     * ids match. LocationHelper tells a move to another node this way.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Node2 && lorvivelId != null && lorvivelId.equals(((Node2) other).lorvivelId);
    }

    @Override
    public int hashCode() {
        return lorvivelId != null ? lorvivelId.hashCode() : 0;
    }

    /**
     * Same as fromJson.
     */
    public void parseJson(JSONObject json) {
        fromJson(json);
    }

    /**
     * Reads every key toJson writes; missing keys leave the defaults. The server's id may come as
     * "lorvivel_id" or "lorvivelId" and fills both lorvivelId and nodeId.
     */
    public void fromJson(JSONObject json) {
        if (json == null) return;
        lorvivelId = json.optString("lorvivel_id", json.optString("lorvivelId", null));
        nodeId = lorvivelId;
        relatedId = json.optString("related_node_id", null);
        id = json.optString("id", null);
        name = json.optString("name", null);
        displayName = json.optString("display_name", null);
        label = json.optString("label", null);
        deviceName = json.optString("device_name", null);
        nodeType = json.optString("node_type", null);
        type = json.optString("type", null);
        category = json.optString("category", null);
        categoryCode = json.optInt("category_code");
        typeCode = json.optInt("type_code");
        vendor = json.optString("vendor", null);
        model = json.optString("model", null);
        deviceId = json.optString("device_id", null);
        macAddress = json.optString("mac_address", null);
        ipAddress = json.optString("ip_address", null);
        address = json.optString("address", null);
        city = json.optString("city", null);
        image = json.optString("image", null);
        imageUrl = image;
        nruid = json.optString("nruid", null);
        placeType = json.optString("place_type", null);
        reference = json.optString("reference", null);
        vicinity = json.optString("vicinity", null);
        enabled = json.optBoolean("enabled", true);
        active = json.optBoolean("active", true);
        authenticationRequired = json.optBoolean("authentication_required");
        locationBased = json.optBoolean("location_based");
        isMe = json.optBoolean("is_me");
        JSONObject locationJson = json.optJSONObject("location");
        if (locationJson != null) {
            try {
                locationRecord = LocationRecord.fromJson(locationJson);
                location = locationRecord;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        labels = DeviceLabel.listFromJson(json.optJSONArray("labels"));
        deviceLabels = labels;
        capabilities = Capability.listFromJson(json.optJSONArray("capabilities"));
        networks = new ArrayList<>();
        JSONArray networksJson = json.optJSONArray("networks");
        for (int i = 0; networksJson != null && i < networksJson.length(); i++) {
            networks.add(networksJson.optString(i));
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lorvivel_id", TextUtils.isEmpty(lorvivelId) ? nodeId : lorvivelId);
            json.put("related_node_id", relatedId);
            json.put("id", id);
            json.put("name", name);
            json.put("display_name", displayName);
            json.put("label", label);
            json.put("device_name", deviceName);
            json.put("node_type", nodeType);
            json.put("type", type);
            json.put("category", category);
            json.put("category_code", categoryCode);
            json.put("type_code", typeCode);
            json.put("vendor", vendor);
            json.put("model", model);
            json.put("device_id", deviceId);
            json.put("mac_address", macAddress);
            json.put("ip_address", ipAddress);
            json.put("address", address);
            json.put("city", city);
            json.put("image", TextUtils.isEmpty(imageUrl) ? image : imageUrl);
            json.put("nruid", nruid);
            json.put("place_type", placeType);
            json.put("reference", reference);
            json.put("vicinity", vicinity);
            json.put("enabled", enabled);
            json.put("active", active);
            json.put("authentication_required", authenticationRequired);
            json.put("location_based", locationBased);
            json.put("is_me", isMe);
            if (getLocationRecord() != null) {
                json.put("location", getLocationRecord().toJson());
            }
            JSONArray labelsJson = new JSONArray();
            for (DeviceLabel deviceLabel : getAllLabels()) {
                if (deviceLabel != null) labelsJson.put(deviceLabel.toJson());
            }
            json.put("labels", labelsJson);
            JSONArray capabilitiesJson = new JSONArray();
            for (Capability capability : capabilities) {
                capabilitiesJson.put(capability.toJson());
            }
            json.put("capabilities", capabilitiesJson);
            json.put("networks", new JSONArray(networks));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
