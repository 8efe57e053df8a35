package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of an application's subscriptions, from the "items" array; each belongs to the
 * application the page was asked for.
 */
public class SubscriptionsResponse extends JsonResponseData {
    private final ArrayList<AppSubscription> subscriptions = new ArrayList<>();

    public SubscriptionsResponse(String appId, JSONObject response) {
        super(response);
        JSONArray items = response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i) != null) subscriptions.add(new AppSubscription(appId, items.optJSONObject(i)));
        }
    }

    public ArrayList<AppSubscription> getSubscriptions() {
        return subscriptions;
    }
}
