/*
 * Serializes an SDK authorization call into one JSON object. It has a "user" part with the phone,
 * timezone, optional identifier and phone node, and an "authorization" part with the client
 * credentials, permissions and a fixed sdk flag. The constructor only stores values; toJson does
 * all the work.
 */
package com.lorvivel.api;

import android.text.TextUtils;

import com.lorvivel.android.object.Node2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationBody extends RequestBody{
    private String identifier;
    private String phone;
    private String timezone;
    private String clientId;
    private String clientSecret;
    private JSONArray permissions;
    private Node2 phoneNode;

    public AuthorizationBody(String identifier, String phone, String timezone, String clientId, String clientSecret, JSONArray permissions, Node2 phoneNode){
        this.identifier = identifier;
        this.phone = phone;
        this.timezone = timezone;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.permissions = permissions;
        this.phoneNode = phoneNode;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject authorization = new JSONObject();
        try{
            user.put("phone", phone);
            user.put("timezone", timezone);
            // identifier is left out of "user" when it is null or empty, so the server sees no key
            // at all rather than an empty string.
            if(!TextUtils.isEmpty(identifier))
                user.put("identifier", identifier);
            // phoneNode must be non-null, because toJson is called on it without a check; a
            // NullPointerException here is not caught by the JSONException handler.
            user.put("phoneNode", phoneNode.toJson());

            authorization.put("sdk", true);
            authorization.put("clientId", clientId);
            authorization.put("clientSecret", clientSecret);
            authorization.put("permissions", permissions);

            result.put("user", user);
            result.put("authorization", authorization);

        }catch(JSONException e){
            // On a JSONException the partly filled result is still returned.
            e.printStackTrace();
        }
        return result;
    }
}
