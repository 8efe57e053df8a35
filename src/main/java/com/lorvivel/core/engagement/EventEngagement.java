package com.lorvivel.core.engagement;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named attempt or action in the app: its name (feature_name), its tag (trigger) and the
 * optional id of its sender (instance_id).
 */
public class EventEngagement extends Engagement {
    protected String name;
    protected String tag;
    protected String senderId;

    public EventEngagement() {
        this.type = LorvivelEngagementType.EVENT;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("name", name);
            json.put("tag", tag);
            json.put("senderId", senderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("feature_name", name);
        values.put("trigger", tag);
        values.put("instance_id", senderId);
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        name = cursor.getString(cursor.getColumnIndex("feature_name"));
        tag = cursor.getString(cursor.getColumnIndex("trigger"));
        senderId = cursor.getString(cursor.getColumnIndex("instance_id"));
    }
}
