package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own log lines (Logger), kept for the debug-logs sync. Timestamps are in seconds.
 */
public class LogTable extends BaseTableHandler {

    public static final String TABLE_NAME = "logs";
    /**
     * Entries older than this are removed by deleteOldLogs.
     */
    public static final long MAX_AGE_MILLIS = 7 * DateUtils.DAY_IN_MILLIS;

    private static LogTable instance;

    public static LogTable getInstance() {
        if (instance == null) {
            instance = new LogTable();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    public long logEvent(Context context, Logger.Category category, String source, String content) {
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis() / 1000);
        values.put("category", category == null ? null : category.name());
        values.put("source", source);
        values.put("content", content);
        return DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }

    /**
     * Returns the number of rows removed.
     */
    public int deleteOldLogs(Context context) {
        long oldest = (System.currentTimeMillis() - MAX_AGE_MILLIS) / 1000;
        return DatabaseHandler.getInstance(context).delete(getTableName(), "timestamp < ?", new String[]{String.valueOf(oldest)});
    }

    @Override
    public JSONObject toJson(Cursor cursor, SyncSource syncSource) {
        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
            json.put("category", cursor.getString(cursor.getColumnIndex("category")));
            json.put("source", cursor.getString(cursor.getColumnIndex("source")));
            json.put("content", cursor.getString(cursor.getColumnIndex("content")));
            json.put("syncSource", syncSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
