package com.lorvivel.networkproxy.data.response;

import com.lorvivel.resources.device.Capability;
import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The capabilities the server knows, from its "items" array.
 */
public class CapabilitiesResponse extends JsonResponseData {
    private final ArrayList<Capability> capabilities = new ArrayList<>();

    private CapabilitiesResponse(JSONObject json) {
        super(json);
        capabilities.addAll(Capability.listFromJson(json.optJSONArray("items")));
    }

    public static CapabilitiesResponse fromJson(JSONObject json) {
        return new CapabilitiesResponse(json);
    }

    public ArrayList<Capability> getCapabilities() {
        return capabilities;
    }
}
