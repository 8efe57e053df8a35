package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.object.DeviceLabel;

/**
 * The label definitions the server offers (GetLabelsCommand). An update is prepareUpdate, then
 * saveLabel for each new label, then clearLabels, which removes the rows that were there before
 * the update, so the table is only replaced once new labels are in.
 */
public class LabelTable extends BaseTableHandler {

    public static final String TABLE_NAME = "lables_definitions";

    private static LabelTable instance;

    private Context updateContext;
    private long lastOldId;

    public static LabelTable getInstance() {
        if (instance == null) {
            instance = new LabelTable();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH_NEVER_ERASE;
    }

    /**
     * Remembers the highest id stored now; rows up to it are the ones clearLabels removes.
     */
    public void prepareUpdate(Context context) {
        updateContext = context.getApplicationContext();
        lastOldId = 0;
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), new String[]{"max(id)"}, null, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    lastOldId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
    }

    public long saveLabel(Context context, DeviceLabel label) {
        ContentValues values = new ContentValues();
        values.put("lorvivel_id", label.id);
        values.put("column_value", label.name);
        values.put("column_display_name", label.displayName);
        values.put("column_priority", label.priority);
        values.put("column_thoumb_url", label.thumbUrl);
        values.put("image_ur", label.imageUrl);
        values.put("node_type", label.nodeType);
        return DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }

    /**
     * Removes the rows stored before the last prepareUpdate. Without a prepareUpdate it does
     * nothing.
     */
    public int clearLabels() {
        if (updateContext == null) {
            return 0;
        }
        int deleted = DatabaseHandler.getInstance(updateContext).delete(getTableName(), "id <= ?", new String[]{String.valueOf(lastOldId)});
        updateContext = null;
        return deleted;
    }

    /**
     * Finds a label by its value, e.g. "home"; the newest row wins.
     */
    public DeviceLabel getLabel(Context context, String name) {
        if (name == null) {
            return null;
        }
        return queryLabel(context, "lower(column_value) = ?", name.toLowerCase());
    }

    /**
     * Finds a label by its Lorvivel id.
     */
    public DeviceLabel findLabel(Context context, String lorvivelId) {
        if (lorvivelId == null) {
            return null;
        }
        return queryLabel(context, "lorvivel_id = ?", lorvivelId);
    }

    private DeviceLabel queryLabel(Context context, String selection, String arg) {
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection, new String[]{arg}, null, null, "id DESC", "1");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DeviceLabel label = new DeviceLabel();
            label.id = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
            label.name = cursor.getString(cursor.getColumnIndex("column_value"));
            label.displayName = cursor.getString(cursor.getColumnIndex("column_display_name"));
            label.priority = cursor.getInt(cursor.getColumnIndex("column_priority"));
            label.thumbUrl = cursor.getString(cursor.getColumnIndex("column_thoumb_url"));
            label.imageUrl = cursor.getString(cursor.getColumnIndex("image_ur"));
            label.nodeType = cursor.getString(cursor.getColumnIndex("node_type"));
            return label;
        } finally {
            cursor.close();
        }
    }
}
