package com.lorvivel.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A data permission an application asks the user for, with the events it lets the application
 * receive. mIsActive tells whether the permission's event is defined on this device.
 */
public class Permission implements Parcelable {
    private String name;
    private String displayName;
    private String reason;
    private DisplayTextVariations displayTextVariations;
    public ArrayList<EventDefinition> mAssociatedEvents = new ArrayList<>();
    public boolean mIsActive;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getReason() {
        return reason;
    }

    public DisplayTextVariations getDisplayTextVariations() {
        return displayTextVariations;
    }

    /**
     * Returns null for a null object or one without a "name".
     */
    /**
     * The permissions of a JSON array (none for null); entries that are no permission are left out.
     */
    public static ArrayList<Permission> listFromJson(JSONArray array) {
        ArrayList<Permission> permissions = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Permission permission = fromJson(array.optJSONObject(i));
            if (permission != null) permissions.add(permission);
        }
        return permissions;
    }

    public static Permission fromJson(JSONObject json) {
        if (json == null || json.optString("name", null) == null) {
            return null;
        }
        Permission permission = new Permission();
        permission.name = json.optString("name");
        permission.displayName = json.optString("displayName", permission.name);
        permission.reason = json.optString("reason", null);
        permission.displayTextVariations = DisplayTextVariations.fromJson(json.optJSONObject("displayTextVariations"));
        permission.mIsActive = json.optBoolean("active");
        JSONArray events = json.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            EventDefinition event = EventDefinition.fromJson(events.optJSONObject(i));
            if (event != null) {
                permission.mAssociatedEvents.add(event);
            }
        }
        return permission;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("displayName", displayName);
            json.put("reason", reason);
            if (displayTextVariations != null) {
                json.put("displayTextVariations", displayTextVariations.toJson());
            }
            json.put("active", mIsActive);
            JSONArray events = new JSONArray();
            for (EventDefinition event : mAssociatedEvents) {
                events.put(event.toJson());
            }
            json.put("events", events);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The permission names, as the authentication requests send them.
     */
    public static JSONArray getPermissionArrayForAuthentication(ArrayList<Permission> permissions) {
        JSONArray names = new JSONArray();
        if (permissions != null) {
            for (Permission permission : permissions) {
                names.put(permission.getName());
            }
        }
        return names;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Permission && name != null && name.equals(((Permission) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A permission travels through a Parcel as its JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel in) {
            try {
                return fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
}
