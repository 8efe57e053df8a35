/*
 * Stores named state values with their source and a whole-second timestamp, and turns rows into
 * JSON for sync. Callers build each row with buildValues, which stamps the current time. They then
 * write one row with insert, or a list in one transaction with insertAll.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateTableHandler extends BaseTableHandler {

    public static final String TABLE_NAME = "device_state";
    public static final String COLUMN_STATE_NAME = "state_name";
    public static final String COLUMN_STATE_VALUE = "state_value";
    public static final String COLUMN_SOURCE = "source";
    private static DeviceStateTableHandler instance = null;

    public static DeviceStateTableHandler getInstance() {
        if (instance == null) {
            instance = new DeviceStateTableHandler();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getIdColumn() {
        // Returns three comma-separated column names, not a single column.
        return "id, state_name, state_value";
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    public JSONObject toJson(Cursor cursor, SyncSource syncSource) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The timestamp column has no constant, and the JSON keys are camelCase, so renaming a
            // column means updating buildValues and this method together.
            jsonObject.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
            jsonObject.put("stateName", cursor.getString(cursor.getColumnIndex(COLUMN_STATE_NAME)));
            jsonObject.put("stateValue", cursor.getString(cursor.getColumnIndex(COLUMN_STATE_VALUE)));
            jsonObject.put("source", cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void insert(Context context, ContentValues contentValues) {
        DatabaseHandler.getInstance(context).insert(getTableName(), contentValues);
    }

    public void insertAll(Context context, List<ContentValues> contentValues) {
        // batchInsert skips null entries and rolls back the whole list on an exception.
        DatabaseHandler.getInstance(context).batchInsert(new TableBatch(getTableName(), contentValues));
    }

    public static ContentValues buildValues(String stateName, String stateValue, String source) {
        ContentValues contentValues = new ContentValues();
        // The current time in whole seconds, read back in toJson with getLong.
        contentValues.put("timestamp", System.currentTimeMillis() / 1000);
        contentValues.put(COLUMN_STATE_NAME, stateName);
        contentValues.put(COLUMN_STATE_VALUE, stateValue);
        contentValues.put(COLUMN_SOURCE, source);
        return contentValues;
    }

}
