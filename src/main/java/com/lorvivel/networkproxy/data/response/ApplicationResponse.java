package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.Permission;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The public-application answer as PermissionsListener reads it: the details, content (the text
 * of the "content" object, null when there is none) and the permissions it then adds.
 */
public class ApplicationResponse extends ApplicationResponseData {
    public String content;
    public ArrayList<Permission> permissions = new ArrayList<>();

    public ApplicationResponse(String response) throws JSONException {
        this(new JSONObject(response));
    }

    private ApplicationResponse(JSONObject json) {
        super(json);
        JSONObject contentJson = json.optJSONObject("content");
        content = contentJson == null ? null : contentJson.length() == 0 ? "" : contentJson.toString();
    }
}
