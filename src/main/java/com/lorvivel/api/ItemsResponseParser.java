/*
 * Turns a JSON reply's "items" array into DeviceLabel objects.
 */
package com.lorvivel.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvivel.android.object.DeviceLabel;

public class ItemsResponseParser extends ResponseParser {

    public ArrayList<DeviceLabel> items;

    @Override
    public void parse (String data, int statusCode) {
        try {
            // The list is replaced on each parse, so a reply without "items" leaves an empty list.
            // A JSON error marks the parser invalid, and items parsed before it stay in the list.
            items = new ArrayList<>();
            JSONObject json = new JSONObject(data);
            if (json.has("items")) {
                JSONArray array = json.getJSONArray("items");
                DeviceLabel item;
                for (int i = 0; i < array.length(); i++) {
                    item = DeviceLabel.fromJson(array.getJSONObject(i));
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            this.valid = false;
            e.printStackTrace();
        }
    }
}
