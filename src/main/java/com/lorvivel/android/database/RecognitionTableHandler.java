/*
 * Stores recognized activities as ActivityRecord rows in the recognition table. The sub-activity
 * and probable-activity lists are kept as JSON array strings. queryBatch follows the same 500-row,
 * id-range pattern as the base class. The difference is that it rebuilds each row into an
 * ActivityRecord and uses that record's toJson, adding the sync source when one is given.
 * fromCursor is the reverse of toContentValues.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.object.EventData;
import com.lorvivel.api.ActivityRecord;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionTableHandler extends BaseTableHandler {

    private static RecognitionTableHandler instance;

    public static RecognitionTableHandler getInstance() {
        if (instance == null) {
            instance = new RecognitionTableHandler();
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "recognition";
    }

    @Override
    public Priority getPriority() {
        return BaseTableHandler.Priority.HIGH;
    }

    private ContentValues toContentValues(ActivityRecord record) {
        ContentValues values = new ContentValues();
        values.put("activity_type", record.type);
        values.put("confidence", record.getConfidence());
        values.put("name", record.name);
        values.put("timestamp", record.startTime);
        values.put("source", record.source);
        // Every inserted row starts with synced_with_server set to "no"; nothing in this class
        // changes that value.
        values.put("synced_with_server", "no");
        // Both lists are stored through toString. fromCursor parses them back with new JSONArray,
        // so the string has to be a valid JSON array.
        values.put("subActivityList", record.subActivities.toString());
        values.put("timezone", record.timezone);
        values.put("probable_activities", record.probableActivities.toString());

        return values;
    }

    public void insert(Context context, ActivityRecord record) {
        ContentValues values = toContentValues(record);
        DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }

    @Override
    public EventData queryBatch(Context context, String additionalSelection, SyncSource source) {
        JSONObject json;
        JSONArray syncArray = new JSONArray();
        String selection = getDefaultSelection();
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(additionalSelection)) {
            selectionArgs = new String[]{additionalSelection};
        }

        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection, selectionArgs, getIdColumn()
                , null, "id", String.valueOf(500));
        if (cursor != null) {
            try {
                long fromId = 0;
                long toId = 0;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    toId = cursor.getLong(cursor.getColumnIndex("id"));
                    // Zero means "unset" because row ids start at 1. Rows 3 to 5 give an EventData
                    // spanning 3 through 5.
                    if (fromId == 0) {
                        fromId = toId;
                    }

                    ActivityRecord acthRecord = fromCursor(context, cursor);
                    json = acthRecord.toJson();
                    // The sync source is added to the outgoing JSON only; it is never stored.
                    if (source != null) {
                        json.put("syncSource", source);
                    }
                    syncArray.put(json);

                    cursor.moveToNext();
                }
                // An exception from any single row, including a failed put, lands in the catch
                // below. The whole batch is then lost and null is returned.
                return syncArray.length() == 0 ? null : new EventData(fromId, toId, syncArray);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the plain columns directly. The two JSON list columns are optional: when either is
     * missing, null or unparsable, the record keeps the value it got from its constructor.
     */
    private ActivityRecord fromCursor(Context context, Cursor cursor) {
        ActivityRecord record = new ActivityRecord(context);
        record.name = cursor.getString(cursor.getColumnIndex("name"));
        record.type = cursor.getInt(cursor.getColumnIndex("activity_type"));
        // Confidence is read straight into the field, even though the write side takes it from
        // getConfidence.
        record.confidence = cursor.getInt(cursor.getColumnIndex("confidence"));
        record.startTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        record.source = cursor.getString(cursor.getColumnIndex("source"));
        record.timezone = cursor.getString(cursor.getColumnIndex("timezone"));

        try {
            int subActivityIdx = cursor.getColumnIndex("subActivityList");
            // getColumnIndex returns -1 for a column the table lacks, and that case is skipped
            // here.
            if (subActivityIdx != -1) {
                String subActivityListStr = cursor.getString(subActivityIdx);
                if (subActivityListStr != null) {
                    record.setSubActivities(new JSONArray(subActivityListStr));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            int probableActivitiesIdx = cursor.getColumnIndex("probable_activities");
            if (probableActivitiesIdx != -1) {
                String probableActivitiesListStr = cursor.getString(probableActivitiesIdx);
                if (probableActivitiesListStr != null) {
                    record.probableActivities = new JSONArray(probableActivitiesListStr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return record;
    }
}
