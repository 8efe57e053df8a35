/*
 * Carries a phone number, an optional name and the phone's Node2 for a user request; toJson nests
 * the node under "phoneNode".
 */
package com.lorvivel.api;

import android.text.TextUtils;

import com.lorvivel.android.object.Node2;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneUserRequest extends RequestBody {
    private String phone;
    private String name;
    public Node2 phoneNode;

    public PhoneUserRequest(String _phone, String _name) {
        phone = _phone;
        name = _name;
    }

    public void setPhoneNode(Node2 node) {
        phoneNode = node;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public Node2 getPhoneNode() {
        return phoneNode;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("phone", phone);
            // setPhoneNode or fromJson must run first; a null phoneNode fails here with a
            // NullPointerException, not a JSONException.
            result.put("phoneNode", phoneNode.toJson());
            if(!TextUtils.isEmpty(name))
                result.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static PhoneUserRequest fromJson(JSONObject json) {
        if(json == null) return null;
        PhoneUserRequest request = new PhoneUserRequest(json.optString("phone"), json.optString("name"));
        Node2 node = new Node2();
        // The node is parsed from the same top-level object as phone and name, not from a nested
        // "phoneNode" value. A missing name becomes "" and is then dropped by toJson.
        node.parseJson(json);
        request.setPhoneNode(node);
        return request;
    }
}
