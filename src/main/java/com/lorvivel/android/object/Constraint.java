package com.lorvivel.android.object;

import org.json.JSONObject;

/**
 * A limit on an argument's value: operator with one or two values (e.g. "between", 1, 10).
 */
public class Constraint {
    public String operator;
    public String firstValue;
    public String secondValue;

    public static Constraint fromJson(JSONObject json) {
        Constraint constraint = new Constraint();
        constraint.operator = json.optString("operator", null);
        constraint.firstValue = json.optString("first_value", null);
        constraint.secondValue = json.optString("second_value", null);
        return constraint;
    }
}
