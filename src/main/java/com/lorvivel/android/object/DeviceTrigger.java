package com.lorvivel.android.object;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A condition on a device a rule can start from: its names, the operators it allows and its
 * arguments.
 */
public class DeviceTrigger {
    public String techName;
    public String humanName;
    public ArrayList<String> operators = new ArrayList<>();
    public ArrayList<Argument> arguments = new ArrayList<>();

    public static DeviceTrigger fromJson(JSONObject json) {
        DeviceTrigger trigger = new DeviceTrigger();
        trigger.techName = json.optString("tech_name", null);
        trigger.humanName = json.optString("human_name", null);
        JSONArray operators = json.optJSONArray("operators");
        for (int i = 0; operators != null && i < operators.length(); i++) {
            trigger.operators.add(operators.optString(i));
        }
        trigger.arguments = Argument.listFromJson(json);
        return trigger;
    }
}
