/*
 * Base class for the per-table handlers, all of which work through the DatabaseHandler singleton.
 * A subclass names its table and priority, and may override toJson or getDefaultSelection. The
 * base provides clearing a table, deleting an inclusive id range, and reading a batch. queryBatch
 * turns rows into JSON through toJson and wraps them in an EventData. That EventData holds the
 * first and last ids read, which are the same bounds deleteRange takes.
 */
package com.lorvivel.android.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.object.EventData;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseTableHandler {

    protected abstract String getTableName();

    public String getIdColumn() {
        return "id";
    }

    protected abstract Priority getPriority();

    public EventData queryLatestBatch(Context context, SyncSource source) {
        return queryBatch(context, null, source);
    }

    /**
     * Both ends are inclusive: deleting the range 10 to 12 removes ids 10, 11 and 12.
     */
    protected String getRangeSelection() {
        return "id >= ? AND id <= ?";
    }


    public void clearAll(Context context) {
        DatabaseHandler.getInstance(context).delete(getTableName(), null, null);
    }

    /**
     * Returns the row count that DatabaseHandler.delete reports for the range.
     */
    public int deleteRange(Context context, long firstId, long lastId) {
        String selection = getRangeSelection();
        String params[] = new String[]{firstId + "", lastId + ""};
        return DatabaseHandler.getInstance(context).delete(getTableName(), selection, params);
    }

    /**
     * Subclasses override this to turn the current cursor row into JSON; the base version yields
     * null.
     */
    public JSONObject toJson(Cursor cursor, SyncSource source) {
        return null;
    }

    // Reads at most 500 rows, ordered by id, into one sync batch.
    public EventData queryBatch(Context context, String additionalSelection, SyncSource source) {
        JSONObject json;
        JSONArray syncArray = new JSONArray();
        String selection = getDefaultSelection();
        String[] selectionArgs = null;
        // A non-empty additionalSelection is only passed as a bind argument. It fills a
        // placeholder in the selection that getDefaultSelection supplies.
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
                    // Zero marks "not yet set," which works because SQLite row ids start at 1. For
                    // rows 7, 8 and 9, fromId becomes 7 and toId ends at 9.
                    if (fromId == 0) {
                        fromId = toId;
                    }

                    json = toJson(cursor, source);
                    syncArray.put(json);

                    cursor.moveToNext();
                }
                // An empty table gives null instead of an EventData with no rows. An exception
                // while reading also gives null, after the cursor has been closed.
                return syncArray.length() == 0 ? null : new EventData(fromId, toId, syncArray);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    protected String getDefaultSelection() {
        return null;
    }

    public enum Priority {

        HIGH_NEVER_ERASE, HIGH, MEDIUM, LOW

    }
}
