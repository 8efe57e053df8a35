/*
 * Records entries into and exits from running as start or stop rows in the running_mode table, and
 * turns each row back into a JSON activity object for syncing. insertModeChange converts the
 * millisecond timestamp to seconds through buildValues before DatabaseHandler inserts it, and
 * toJson reads the same mode and timestamp columns back.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public class RunningModeHandler extends BaseTableHandler {

    private static RunningModeHandler instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static RunningModeHandler getInstance() {
        if (instance == null) {
            instance = new RunningModeHandler();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "running_mode";
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    public JSONObject toJson(Cursor cursor, SyncSource syncSource) {
        JSONObject data = new JSONObject();

        try{
            data.put("activityType", "running");
            // mode holds the start or stop string written by buildValues.
            data.put("state", cursor.getString(cursor.getColumnIndex("mode")));
            data.put("timestamp", cursor.getInt(cursor.getColumnIndex("timestamp")));

            if(syncSource != null) {
                data.put("syncSource", syncSource);
            }
        }catch(JSONException exc){
            // On a JSON error the partly filled object is still returned, never null.
            exc.printStackTrace();
        }
        return data;
    }


    public void insertModeChange(final Context context,
                                final long timestamp,
                                final boolean isEntering) {

        ContentValues values = buildValues(timestamp, isEntering);

        DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }

    private ContentValues buildValues(final long timestamp,
                                      final boolean isEntering) {
        ContentValues values = new ContentValues();

        // Integer division truncates, so 12345678 ms is stored as 12345 s.
        values.put("timestamp", timestamp / 1000);// transform millis to seconds
        values.put("mode", isEntering ? "start" : "stop");

        return values;
    }
}
