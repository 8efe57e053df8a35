/*
 * Keeps a local copy of capability records that is replaced wholesale and then looked up.
 * replaceAll clears the table and batch-inserts one row per Capability. getAll and getByName
 * rebuild Capability objects from the same five columns, and getDisplayNames filters getAll's
 * result by name. All reads and writes go through the shared DatabaseHandler.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.resources.device.Capability;

import java.util.ArrayList;
import java.util.List;

public class CapabilitiesTableHandler extends BaseTableHandler {

    private static final String TABLE_NAME = "capabilities";

    /**
     * Only the display name and description columns have constants. The keys lorvivel_id, name and
     * image_ur are written as literals in replaceAll, getAll and getByName, so renaming a column
     * means changing all three.
     */
    private static final String DISPLAY_NAME = "column_display_name";
    private static final String DESCRIPTION = "column_description";

    private static CapabilitiesTableHandler instance;

    public static CapabilitiesTableHandler getInstance() {
        if (instance == null) {
            instance = new CapabilitiesTableHandler();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    public void replaceAll(Context context, ArrayList<Capability> capabilities) {
        // A null where clause deletes every row. The delete and the batch insert run as two
        // separate locked steps, so a read between them finds an empty table, and if the batch
        // throws, the table stays empty.
        DatabaseHandler.getInstance(context).delete(getTableName(), null, null);
        // capabilities must not be null; an empty list just leaves the table cleared.
        List<ContentValues> values = new ArrayList<ContentValues>(capabilities.size());
        for (int i = 0; i < capabilities.size(); i++) {
            Capability capability = capabilities.get(i);
            ContentValues value = new ContentValues();
            value.put("lorvivel_id", capability.getLorvivelId());
            value.put("name", capability.getName());
            value.put(DISPLAY_NAME, capability.getDisplayName());
            value.put(DESCRIPTION, capability.getDescription());
            value.put("image_ur", capability.getImageUrl());
            values.add(value);
        }
        DatabaseHandler.getInstance(context).batchInsert(
                new TableBatch(getTableName(), values));
    }

    public ArrayList<Capability> getAll(Context context) {
        ArrayList<Capability> arrCap = new ArrayList<Capability>();

        // No order is given, so rows come back in SQLite's order. A null cursor, returned when the
        // database is unavailable, yields an empty list.
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, null, null, null, null, null, null);


        if (cursor != null) {
            try {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Capability capability = new Capability(
                            cursor.getString(cursor.getColumnIndex("lorvivel_id")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)),
                            cursor.getString(cursor.getColumnIndex(DESCRIPTION)),
                            cursor.getString(cursor.getColumnIndex("image_ur")));
                    arrCap.add(capability);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return arrCap;
    }

    public Capability getByName(Context context, String name) {
        Capability capability = null;
        String selection = "name = ?";
        // With several rows of the same name only one comes back, and which one is not fixed
        // because no order is given.
        String limit = "1";
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection, new String[]{name}, null, null, null, limit);
        if (cursor != null) {
            try {
                // Returning here still runs the finally block, so the cursor is closed.
                if (cursor.getCount() == 0) {
                    return null;
                }
                cursor.moveToFirst();
                capability = new Capability(
                        cursor.getString(cursor.getColumnIndex("lorvivel_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)),
                        cursor.getString(cursor.getColumnIndex(DESCRIPTION)),
                        cursor.getString(cursor.getColumnIndex("image_ur")));


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return capability;
    }

    public ArrayList<String> getDisplayNames(Context context, ArrayList<String> names) {
        ArrayList<String> arrDisplayNames = new ArrayList<String>();

        if (names == null || names.isEmpty()) {
            return arrDisplayNames;
        }

        // The output follows getAll's row order, not the order of names. Matching ignores case,
        // and each capability adds at most one display name. For names [WIFI, gps, wifi] and rows
        // gps then wifi, the result is gps's display name then wifi's, once each. Names with no
        // matching row are dropped.
        ArrayList<Capability> arrCap = getAll(context);
        for (Capability cap : arrCap) {
            for (int i = 0; i < names.size(); i++) {
                if (cap.getName().equalsIgnoreCase(names.get(i))) {
                    arrDisplayNames.add(cap.getDisplayName());
                    break;
                }
            }
        }
        return arrDisplayNames;
    }
}
