/*
 * Builds the JSON for a device registration call. It has a "user" part with timezone, identifier
 * and phone node, a "deviceRegistration" part with the token, device id and a fixed "android"
 * platform, and an "authorization" part with the client credentials and sdk flag. Unlike
 * AuthorizationBody it sends no permissions and writes identifier unconditionally.
 */
package com.lorvivel.api;

import com.lorvivel.android.object.Node2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrationBody extends RequestBody {
    private String timezone;
    private String clientId;
    private String clientSecret;
    private String token;
    private String identifier;
    private String deviceId;
    private Node2 phoneNode;

    public DeviceRegistrationBody(String timezone, String clientId, String clientSecret, String token, String identifier, String deviceId, Node2 phoneNode) {
        this.timezone = timezone;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.token = token;
        this.identifier = identifier;
        this.deviceId = deviceId;
        this.phoneNode = phoneNode;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject authorization = new JSONObject();
        JSONObject deviceRegistration = new JSONObject();
        try {
            user.put("timezone", timezone);
            // identifier is put even when empty; a null value makes the Android JSONObject drop
            // the key instead.
            user.put("identifier", identifier);
            // phoneNode must be non-null, as toJson is called on it unchecked.
            user.put("phoneNode", phoneNode.toJson());
            deviceRegistration.put("token", token);
            deviceRegistration.put("platform", "android");
            deviceRegistration.put("deviceId", deviceId);
            authorization.put("clientId", clientId);
            authorization.put("clientSecret", clientSecret);
            authorization.put("sdk", true);

            result.put("user", user);
            result.put("deviceRegistration", deviceRegistration);
            result.put("authorization", authorization);

        }catch(JSONException e) {
            // The partly filled result is still returned after a JSONException.
            e.printStackTrace();
        }
        return result;
    }
}
