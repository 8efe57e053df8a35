/*
 * Logs step counts with a filtering flag into table_steps_logging and converts each row into a
 * JSON object for syncing. Rows carry HIGH priority, and the timestamp is turned into seconds only
 * when toJson reads it out.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public class StepsLoggingHandler extends BaseTableHandler {
    private static StepsLoggingHandler instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static StepsLoggingHandler getInstance() {
        if (instance == null) {
            instance = new StepsLoggingHandler();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "table_steps_logging";
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    public JSONObject toJson(Cursor cursor, SyncSource syncSource) {
        JSONObject json = null;
        try {
        	json = new JSONObject();

            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            int count = cursor.getInt(cursor.getColumnIndex("steps_count"));
            int filtering = cursor.getInt(cursor.getColumnIndex("steps_filtering"));

            // Integer division drops the remainder, so a stored 90500 is sent as 90.
            json.put("timestamp", timestamp / 1000);
            json.put("steps", count);
            json.put("filterApplied", filtering);
            if(syncSource != null) {
            	json.put("syncSource", syncSource);
        	}
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike RunningModeHandler, which returns a partial object, a JSON failure yields
            // null here, so callers must check for it.
            return null;
        }
        return json;
    }

    /**
     * The timestamp is stored as given, with no unit conversion; toJson divides it by 1000 on the
     * way out.
     */
    public void insertStepsLog(final Context context, final long timestamp, final int steps, final int filter) {
        ContentValues values = new ContentValues();

        values.put("steps_count", steps);
        values.put("timestamp", timestamp);
        // steps_filtering is stored as the int given and later sent as filterApplied.
        values.put("steps_filtering", filter);

        DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }
}
