package com.lorvivel.resources.device;

import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The known devices the server answers with, from its "devices" array.
 */
public class DevicesResponseData extends JsonResponseData {
    private final ArrayList<Device> devices = new ArrayList<>();

    public DevicesResponseData(JSONObject response) {
        super(response);
        JSONArray array = response == null ? null : response.optJSONArray("devices");
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) devices.add(Device.fromJson(array.optJSONObject(i)));
        }
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }
}
