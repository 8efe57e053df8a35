package com.lorvivel.android.object;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A command a device accepts: its technical name, its human wording and its arguments.
 */
public class Action {
    public String action;
    public String human;
    public ArrayList<Argument> arguments = new ArrayList<>();

    public static Action fromJson(JSONObject json) {
        Action action = new Action();
        action.action = json.optString("action", null);
        action.human = json.optString("human", null);
        action.arguments = Argument.listFromJson(json);
        return action;
    }
}
