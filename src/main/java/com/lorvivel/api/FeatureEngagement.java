/*
 * An event engagement of type FEATURE that also carries an action string, added after the parent's
 * fields in its JSON, its database values and its cursor read.
 */
package com.lorvivel.api;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvivel.core.engagement.EventEngagement;
import com.lorvivel.core.engagement.LorvivelEngagementType;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureEngagement extends EventEngagement {
    protected String action;

    public FeatureEngagement() {
        this.type = LorvivelEngagementType.FEATURE;
    }
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public JSONObject toJson() {
        // The parent builds the JSON first; if the put fails, the error is printed and the JSON is
        // returned without the action.
        JSONObject json = super.toJson();

        try {
            json.put("action", this.action);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return json;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("action", this.action);
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        // The cursor must include an action column, as rows written by toContentValues do.
        this.action = cursor.getString(cursor.getColumnIndex("action"));
    }
}
