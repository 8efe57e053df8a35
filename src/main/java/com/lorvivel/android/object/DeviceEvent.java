package com.lorvivel.android.object;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An event a device reports: its technical and human names and its arguments.
 */
public class DeviceEvent {
    public String techName;
    public String humanName;
    public ArrayList<Argument> arguments = new ArrayList<>();

    public static DeviceEvent fromJson(JSONObject json) {
        DeviceEvent event = new DeviceEvent();
        event.techName = json.optString("tech_name", null);
        event.humanName = json.optString("human_name", null);
        event.arguments = Argument.listFromJson(json);
        return event;
    }
}
