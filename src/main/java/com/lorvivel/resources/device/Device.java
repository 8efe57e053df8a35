package com.lorvivel.resources.device;

import com.lorvivel.android.object.Action;
import com.lorvivel.android.object.DeviceEvent;
import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.DeviceTrigger;
import com.lorvivel.android.object.Node2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A kind of device the SDK knows (a model of lamp, thermostat, router...), with what it can do,
 * report and trigger.
 */
public class Device {
    private final int id;
    private final String name;
    private final String type;
    private final String vendor;
    private final String image;
    private final ArrayList<Capability> capabilities;
    private final ArrayList<DeviceLabel> labels;
    public ArrayList<Action> actions = new ArrayList<>();
    public ArrayList<DeviceEvent> events = new ArrayList<>();
    public ArrayList<DeviceTrigger> triggers = new ArrayList<>();

    public Device(int id, String name, String type, String vendor, String image,
                  ArrayList<Capability> capabilities, ArrayList<DeviceLabel> labels) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.vendor = vendor;
        this.image = image;
        this.capabilities = capabilities == null ? new ArrayList<Capability>() : capabilities;
        this.labels = labels == null ? new ArrayList<DeviceLabel>() : labels;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVendor() {
        return vendor;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Capability> getCapabilities() {
        return capabilities;
    }

    public ArrayList<DeviceLabel> getLabels() {
        return labels;
    }

    /**
     * The node a user's device of this kind becomes.
     */
    public Node2 toNode() {
        Node2 node = new Node2();
        node.id = String.valueOf(id);
        node.type = "device";
        node.name = name;
        node.deviceName = name;
        node.nodeType = type;
        node.vendor = vendor;
        node.imageUrl = image;
        node.image = image;
        node.capabilities = new ArrayList<>(capabilities);
        node.labels = new ArrayList<>(labels);
        return node;
    }

    /**
     * Entries of the arrays that fail to parse are left out.
     */
    public static Device fromJson(JSONObject json) {
        Device device = new Device(json.optInt("id"), json.optString("name", null), json.optString("type", null),
                json.optString("vendor", null), json.optString("image", null),
                Capability.listFromJson(json.optJSONArray("capabilities")), DeviceLabel.listFromJson(json.optJSONArray("labels")));
        JSONArray array = json.optJSONArray("actions");
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) device.actions.add(Action.fromJson(array.optJSONObject(i)));
        }
        array = json.optJSONArray("events");
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) device.events.add(DeviceEvent.fromJson(array.optJSONObject(i)));
        }
        array = json.optJSONArray("triggers");
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) device.triggers.add(DeviceTrigger.fromJson(array.optJSONObject(i)));
        }
        return device;
    }
}
