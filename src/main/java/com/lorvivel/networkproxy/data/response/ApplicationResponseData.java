package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * An application's public details, from the "content" object of the answer.
 */
public class ApplicationResponseData extends BaseResponseData<JSONObject> {
    public String name;
    public String imageUrl;
    public String category;
    private String packageName;
    private String description;

    public ApplicationResponseData(JSONObject response) {
        super(response);
        mResponse = response;
        JSONObject content = response.optJSONObject("content");
        if (content != null) {
            name = content.optString("name", null);
            imageUrl = content.optString("imageUrl", null);
            category = content.optString("category", null);
            packageName = content.optString("packageName", null);
            description = content.optString("description", null);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }
}
