package com.lorvivel.core.engagement;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user opted in (true) or out (false); the row's value column holds "true" or "false".
 */
public class SwitchEngagement extends Engagement {
    protected boolean value;

    public SwitchEngagement() {
        this(false);
    }

    public SwitchEngagement(boolean value) {
        this.type = LorvivelEngagementType.SWITCH;
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("value", String.valueOf(value));
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        value = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")));
    }
}
