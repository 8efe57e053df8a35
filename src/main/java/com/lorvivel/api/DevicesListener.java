package com.lorvivel.api;

import com.lorvivel.resources.device.DevicesResponseData;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Reads the list of the user's devices.
 */
public class DevicesListener extends BaseListener {
    public DevicesListener(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    protected BaseResponseData parse(Object response) {
        return new DevicesResponseData((JSONObject) response);
    }
}
