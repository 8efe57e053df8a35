package com.lorvivel.networkproxy.data.response;

import android.text.TextUtils;

import com.lorvivel.sdk.object.Permission;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An application the user authorized: who it is, the receiver its events are broadcast to, the
 * key hashes it may sign with and the permissions it was granted.
 */
public class AuthorizedAppData {
    private String name;
    public String mAppId;
    public String mImageUrl;
    public String mPackageName;
    public String mBroadcastReceiverName;
    public String mDescription;
    public String mCategory;
    public ArrayList<String> mApprovedHashKeys = new ArrayList<>();
    public ArrayList<Permission> mPermissions = new ArrayList<>();

    public AuthorizedAppData() {
    }

    public AuthorizedAppData(String name, String appId, String imageUrl, String packageName, String description, String category) {
        this.name = name;
        mAppId = appId;
        mImageUrl = imageUrl;
        mPackageName = packageName;
        mDescription = description;
        mCategory = category;
    }

    /**
     * An item of the authorized-apps answer; missing keys stay empty.
     */
    public AuthorizedAppData(JSONObject json) {
        this(json.optString("name", null), json.optString("appId", null), json.optString("imageUrl", null),
                json.optString("packageName", null), json.optString("description", null), json.optString("category", null));
        mBroadcastReceiverName = json.optString("receiverName", null);
        JSONArray keys = json.optJSONArray("hashKeys");
        for (int i = 0; keys != null && i < keys.length(); i++) {
            mApprovedHashKeys.add(keys.optString(i));
        }
        mPermissions.addAll(Permission.listFromJson(json.optJSONArray("permissions")));
    }

    /**
     * An app can be stored only with its id and package name.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mPackageName);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppName() {
        return name;
    }
}
