package com.lorvivel.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the oauth authenticate and authorize requests: the app's credentials and the
 * permissions it asks for.
 */
public class AuthRequest extends RequestBody {
    private String clientId;
    private String clientSecret;
    private String hashKey;
    private String platform;
    private JSONArray permissions;

    public AuthRequest(String clientId, String clientSecret, String hashKey, String platform, JSONArray permissions) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.hashKey = hashKey;
        this.platform = platform;
        this.permissions = permissions;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("clientId", clientId);
            result.put("clientSecret", clientSecret);
            result.put("hashKey", hashKey);
            result.put("platform", platform);
            result.put("permissions", permissions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
