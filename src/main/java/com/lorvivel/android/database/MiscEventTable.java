package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.object.EventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sensor readings (pressure, temperatures, satellites, ...), one row per reading, grouped by
 * collection for the sensors sync. Timestamps are in seconds.
 */
public class MiscEventTable extends BaseTableHandler {

    public static final String TABLE_NAME = "misc_events";
    /**
     * At most this many rows of one collection go in one sync batch.
     */
    private static final int BATCH_SIZE = 500;

    private static MiscEventTable instance;

    public static MiscEventTable getInstance() {
        if (instance == null) {
            instance = new MiscEventTable();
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

    public long recordEvent(String collection, JSONObject data, Context context) {
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis() / 1000);
        values.put("event_collection", collection);
        values.put("event_type", collection);
        values.put("event_value", data.toString());
        return DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }

    /**
     * Each collection's oldest rows, as one batch per collection name. Every item is the stored
     * reading with the row's "timestamp" added when the reading has none. An empty table gives an
     * empty map.
     */
    public Map<String, EventData> getEventsByCollection(Context context) {
        Map<String, EventData> result = new HashMap<>();
        Cursor names = DatabaseHandler.getInstance(context).query(getTableName(), new String[]{"event_collection"}, null, null, "event_collection", null, null, null);
        if (names == null) {
            return result;
        }
        try {
            while (names.moveToNext()) {
                String collection = names.getString(0);
                EventData data = queryCollection(context, collection);
                if (data != null) {
                    result.put(collection, data);
                }
            }
        } finally {
            names.close();
        }
        return result;
    }

    private EventData queryCollection(Context context, String collection) {
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, "event_collection = ?", new String[]{collection}, null, null, "id", String.valueOf(BATCH_SIZE));
        if (cursor == null) {
            return null;
        }
        try {
            JSONArray items = new JSONArray();
            long first = 0;
            long last = 0;
            while (cursor.moveToNext()) {
                last = cursor.getLong(cursor.getColumnIndex("id"));
                if (first == 0) {
                    first = last;
                }
                try {
                    JSONObject item = new JSONObject(cursor.getString(cursor.getColumnIndex("event_value")));
                    if (!item.has("timestamp")) {
                        item.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
                    }
                    items.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new EventData(first, last, items);
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts the rows of a collection between the two ids (both inclusive) as sent: they are
     * removed, and the number removed is returned.
     */
    public int countEvents(Context context, String collection, long rangeStart, long rangeEnd) {
        return DatabaseHandler.getInstance(context).delete(getTableName(), "event_collection = ? AND id >= ? AND id <= ?",
                new String[]{collection, String.valueOf(rangeStart), String.valueOf(rangeEnd)});
    }
}
