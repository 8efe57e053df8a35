package com.lorvivel.android.object;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An argument of a device's action, event or trigger, with the constraints on its value.
 */
public class Argument {
    public String arg;
    public String type;
    public ArrayList<Constraint> constraints = new ArrayList<>();

    public static Argument fromJson(JSONObject json) {
        Argument argument = new Argument();
        argument.arg = json.optString("arg", null);
        argument.type = json.optString("type", null);
        JSONArray constraints = json.optJSONArray("constraints");
        for (int i = 0; constraints != null && i < constraints.length(); i++) {
            JSONObject constraint = constraints.optJSONObject(i);
            if (constraint != null) argument.constraints.add(Constraint.fromJson(constraint));
        }
        return argument;
    }

    /**
     * The arguments of the "arguments" array of an action, event or trigger.
     */
    static ArrayList<Argument> listFromJson(JSONObject owner) {
        ArrayList<Argument> arguments = new ArrayList<>();
        JSONArray array = owner.optJSONArray("arguments");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject argument = array.optJSONObject(i);
            if (argument != null) arguments.add(fromJson(argument));
        }
        return arguments;
    }
}
