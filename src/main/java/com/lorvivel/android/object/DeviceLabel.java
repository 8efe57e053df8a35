package com.lorvivel.android.object;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A label the server defines for nodes ("home", "work", ...). id is the label's Lorvivel id; name
 * is its value, which callers compare ignoring case.
 */
public class DeviceLabel {
    public String id;
    public String name;
    public String displayName;
    public int priority;
    public String thumbUrl;
    public String imageUrl;
    public String nodeType;

    public String getName() {
        return name;
    }

    /**
     * Only "name" is required; without it this throws.
     */
    /**
     * The labels of a JSON array (none for null); entries that fail to parse are left out.
     */
    public static ArrayList<DeviceLabel> listFromJson(JSONArray array) {
        ArrayList<DeviceLabel> labels = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                labels.add(fromJson(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return labels;
    }

    public static DeviceLabel fromJson(JSONObject json) throws JSONException {
        DeviceLabel label = new DeviceLabel();
        label.id = json.optString("id", null);
        label.name = json.getString("name");
        label.displayName = json.optString("display_name", label.name);
        label.priority = json.optInt("priority");
        label.thumbUrl = json.optString("thumb_url", null);
        label.imageUrl = json.optString("image_url", null);
        label.nodeType = json.optString("node_type", null);
        return label;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("display_name", displayName);
            json.put("priority", priority);
            json.put("thumb_url", thumbUrl);
            json.put("image_url", imageUrl);
            json.put("node_type", nodeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Two labels are the same label when their ids are equal, so a node's label list finds a
     * label read again from the server or the table.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceLabel && id != null && id.equals(((DeviceLabel) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
