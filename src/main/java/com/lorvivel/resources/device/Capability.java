package com.lorvivel.resources.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Something a device can do ("lights", "temperature"), as the server defines it.
 */
public class Capability {
    private final String lorvivelId;
    private final String name;
    private final String displayName;
    private final String description;
    private final String imageUrl;

    public Capability(String lorvivelId, String name, String displayName, String description, String imageUrl) {
        this.lorvivelId = lorvivelId;
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getLorvivelId() {
        return lorvivelId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns null for a null object or one without a "name".
     */
    public static Capability fromJson(JSONObject json) {
        if (json == null || json.optString("name", null) == null) {
            return null;
        }
        return new Capability(json.optString("lorvivel_id", null), json.optString("name"),
                json.optString("display_name", null), json.optString("description", null), json.optString("image_url", null));
    }

    /**
     * The capabilities of a JSON array (none for null); entries that are no capability are left out.
     */
    public static ArrayList<Capability> listFromJson(JSONArray array) {
        ArrayList<Capability> capabilities = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Capability capability = fromJson(array.optJSONObject(i));
            if (capability != null) capabilities.add(capability);
        }
        return capabilities;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lorvivel_id", lorvivelId);
            json.put("name", name);
            json.put("display_name", displayName);
            json.put("description", description);
            json.put("image_url", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
