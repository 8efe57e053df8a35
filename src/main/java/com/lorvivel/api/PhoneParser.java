package com.lorvivel.api;

import com.lorvivel.resources.user.UserPhone;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Reads the phone of the user.
 */
public class PhoneParser extends BaseListener {
    public PhoneParser(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    protected BaseResponseData parse(Object response) {
        return new UserPhone((JSONObject) response);
    }
}
