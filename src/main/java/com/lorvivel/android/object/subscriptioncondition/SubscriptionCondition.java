package com.lorvivel.android.object.subscriptioncondition;

import org.json.JSONObject;

/**
 * When a subscription fires: its condition's type and the values that type compares with, as
 * stored in the subscription's column_condition.
 */
public class SubscriptionCondition {
    public String type;
    public JSONObject values;

    public static SubscriptionCondition parse(JSONObject json) {
        SubscriptionCondition condition = new SubscriptionCondition();
        condition.type = json.optString("type", null);
        condition.values = json.optJSONObject("values");
        return condition;
    }
}
