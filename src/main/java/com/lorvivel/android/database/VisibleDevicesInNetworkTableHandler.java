/*
 * Sends rows whose location_json_data column already holds JSON text; toJson parses that text and
 * adds the sync source.
 */
package com.lorvivel.android.database;

import android.database.Cursor;

import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibleDevicesInNetworkTableHandler extends BaseTableHandler {

    private static final String TABLE_NAME = "visible_devices_in_network";

    private static VisibleDevicesInNetworkTableHandler instance = null;

    public static VisibleDevicesInNetworkTableHandler getInstance() {
        if (instance == null) {
            instance = new VisibleDevicesInNetworkTableHandler();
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

    @Override
    public JSONObject toJson(Cursor cursor, SyncSource syncSource) {
        // Stays null when the stored text is not valid JSON, so callers may receive null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(cursor.getString(cursor
                    .getColumnIndex("location_json_data")));
            // A null syncSource leaves the key out, since JSONObject.put with a null value drops
            // the mapping.
            jsonObject.put("syncSource", syncSource);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
