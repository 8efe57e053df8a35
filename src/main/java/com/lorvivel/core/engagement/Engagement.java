package com.lorvivel.core.engagement;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One thing the host app reported about its user's engagement, kept in lorvivel_engagements
 * until it is synced. The row's data_1 and data_2 hold the access token and approval code it is
 * sent with. The timestamp is in seconds.
 */
public abstract class Engagement {
    protected LorvivelEngagementType type;
    protected long id;
    protected long timestamp = System.currentTimeMillis() / 1000;
    protected String accessToken;
    protected String approvalCode;
    protected String sdkVersion;
    protected String appVersion;

    public long getId() {
        return id;
    }

    public LorvivelEngagementType getType() {
        return type;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setVersions(String sdkVersion, String appVersion) {
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.name().toLowerCase());
            json.put("timestamp", timestamp);
            json.put("accessToken", accessToken);
            json.put("approvalCode", approvalCode);
            json.put("sdkVersion", sdkVersion);
            json.put("appVersion", appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("type", type.ordinal());
        values.put("timestamp", timestamp);
        values.put("data_1", accessToken);
        values.put("data_2", approvalCode);
        values.put("sdk_version", sdkVersion);
        values.put("app_version", appVersion);
        return values;
    }

    public void fromCursor(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        accessToken = cursor.getString(cursor.getColumnIndex("data_1"));
        approvalCode = cursor.getString(cursor.getColumnIndex("data_2"));
        sdkVersion = cursor.getString(cursor.getColumnIndex("sdk_version"));
        appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
    }
}
