/*
 * Records device idle mode changes as rows holding a whole-second time and a flag, and turns rows
 * into JSON for sync. insertIdleState first queries for a row with the same second and flag and
 * inserts only when none exists. As a result, repeated reports within one second are stored once.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdleTableHandler extends BaseTableHandler {

    public static final String TABLE_NAME = "device_idle";
    public static final String COLUMN_DEVICE_IDLE_MODE = "device_idle_mode";
    public static final String COLUMN_TIME = "timestamp";

    private static DeviceIdleTableHandler instance = null;

    public static DeviceIdleTableHandler getInstance() {
        if (instance == null) {
            instance = new DeviceIdleTableHandler();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Priority getPriority() {
        return Priority.MEDIUM;
    }

    public void insertIdleState(Context context, long time, boolean deviceIdle) {
        // stored in seconds
        time = time / 1000;

        String selection = COLUMN_TIME + " = ? AND " + COLUMN_DEVICE_IDLE_MODE + " = ?";
        // The boolean is matched as 1 or 0, the form SQLite stores when ContentValues gets a
        // Boolean. For example, true at 5400 ms and again at 5900 ms both become second 5, so the
        // second call is skipped, while false at 5900 ms is still inserted.
        String[] selectionArgs = new String[]{String.valueOf(time), deviceIdle ? "1" : "0"};
        // With a one-row limit, only whether a match exists matters, so the order does not change
        // the result.
        String orderBy = COLUMN_TIME + " DESC";
        // Limit the query to one row at most:
        String limit = "1";

        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection, selectionArgs, null, null, orderBy, limit);
        // A null cursor, returned when the database is unavailable, means nothing is inserted.
        if (cursor != null) {
            try {
                if (cursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_TIME, time);
                    values.put(COLUMN_DEVICE_IDLE_MODE, deviceIdle);
                    DatabaseHandler.getInstance(context).insert(getTableName(), values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public JSONObject toJson(Cursor cursor, SyncSource syncSource) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(COLUMN_TIME, cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
            // The stored integer is read back as a boolean: any non-zero value is true.
            jsonObject.put(COLUMN_DEVICE_IDLE_MODE, cursor.getInt(cursor.getColumnIndex(COLUMN_DEVICE_IDLE_MODE)) != 0);
            // A null syncSource removes the key, since JSONObject.put with a null value drops the
            // mapping.
            jsonObject.put("syncSource", syncSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
