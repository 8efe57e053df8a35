package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.ratatouille.RatatouillePersistence;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The engine's persisted states, kept to restart it from the last one and sent by the
 * ratatouille-logs sync, which deletes what the server accepted.
 */
public class RatatouileLogTable extends BaseTableHandler {

    public static final String TABLE_NAME = "ratatouille_logging";
    /**
     * The sync asks for more when a batch is exactly this size.
     */
    public static final int BATCH_SIZE = 200;

    private static RatatouileLogTable instance;

    public static RatatouileLogTable getInstance() {
        if (instance == null) {
            instance = new RatatouileLogTable();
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

    public long insertRecord(Context context, RatatouillePersistence persistence) {
        if (persistence == null || persistence.toJson() == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("synced_with_server", "no");
        values.put("column_json_bundle", persistence.toJson().toString());
        values.put("timestamp", System.currentTimeMillis() / 1000);
        return DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }

    /**
     * The newest stored persistence, or null when there is none.
     */
    public RatatouillePersistence getLatestPersistence(Context context) {
        ArrayList<RatatouileRecord> records = query(context, null, "id DESC", "1");
        return records.isEmpty() ? null : records.get(0).getPersistence();
    }

    /**
     * The oldest records not yet synced, at most BATCH_SIZE, in id order.
     */
    public ArrayList<RatatouileRecord> getUnsyncedRecords(Context context) {
        return query(context, "synced_with_server = 'no'", "id", String.valueOf(BATCH_SIZE));
    }

    private ArrayList<RatatouileRecord> query(Context context, String selection, String orderBy, String limit) {
        ArrayList<RatatouileRecord> records = new ArrayList<>();
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection, null, null, null, orderBy, limit);
        if (cursor == null) {
            return records;
        }
        try {
            while (cursor.moveToNext()) {
                RatatouillePersistence persistence = null;
                try {
                    persistence = new RatatouillePersistence(cursor.getString(cursor.getColumnIndex("column_json_bundle")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                records.add(new RatatouileRecord(cursor.getLong(cursor.getColumnIndex("id")), persistence));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * One stored row: its id and the persistence it holds (null when the row does not parse).
     */
    public static class RatatouileRecord {
        private final long id;
        private final RatatouillePersistence persistence;

        public RatatouileRecord(long id, RatatouillePersistence persistence) {
            this.id = id;
            this.persistence = persistence;
        }

        public long getId() {
            return id;
        }

        public RatatouillePersistence getPersistence() {
            return persistence;
        }
    }
}
