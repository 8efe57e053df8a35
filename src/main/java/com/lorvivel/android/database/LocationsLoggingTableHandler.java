/*
 * Logs locations as one JSON string per row in location_json_data, plus a separate timestamp
 * column. buildValues gathers the fix's coordinates, accuracy, motion and provider, along with
 * battery level, app name, time zone and source. toJson parses the stored string back and tags it
 * with the sync source. That is how rows enter the batches that BaseTableHandler.queryBatch
 * builds.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;

import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.api.LorvivelManager2;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationsLoggingTableHandler extends BaseTableHandler {

    private static LocationsLoggingTableHandler instance;

    public static LocationsLoggingTableHandler getInstance() {
        if (instance == null) {
            instance = new LocationsLoggingTableHandler();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "location_loging";
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    public JSONObject toJson(Cursor cursor, SyncSource source) {
        JSONObject json = null;

        // Returns null when the cursor is null or empty, or when the stored string is not valid
        // JSON.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                json = new JSONObject(cursor.getString(cursor.getColumnIndex("location_json_data")));
                if (source != null) {
                    // syncSource is added only to the outgoing JSON; the stored row stays
                    // unchanged.
                    json.put("syncSource", source);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Returns null when any put throws JSONException. For example, JSONObject rejects NaN or
     * infinite doubles, so the whole fix is discarded.
     */
    private ContentValues buildValues(Context pContext, Location pLocation,
                                      LocationSource pSource) {
        ContentValues values = new ContentValues();
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("lon", pLocation.getLongitude());
            json.put("lat", pLocation.getLatitude());
            json.put("alt", pLocation.getAltitude());

            json.put("battery", NetworkUtils.getBatteryLevel(pContext));
            json.put("horisontal_accuracy", pLocation.getAccuracy());
            json.put("provider", pLocation.getProvider());
            json.put("application", LorvivelManager2.getInstance().getAppName(pContext));
            
            // getElapsedRealtimeNanos exists only from API 17, so on older devices this key is
            // absent from the stored JSON.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                json.put("elapsed_realtime_nanos", pLocation.getElapsedRealtimeNanos());                
            }
            
            json.put("bearing", pLocation.getBearing());
            json.put("speed", pLocation.getSpeed());
            // Milliseconds become whole seconds through integer division: a time of 1,234,567 ms
            // is stored as 1,234.
            json.put("timestamp", pLocation.getTime() / 1000);

            TimeZone tz = TimeZone.getDefault();
            json.put("timezone", tz.getID());
            // offset in hours, with the sign inverted
            json.put("utc_offset",
                    -(tz.getOffset(pLocation.getTime()) / (1000 * 60 * 60.0)));
            json.put("source", pSource);

            values.put("location_json_data", json.toString());
            // This column keeps the full millisecond time, while the JSON holds seconds.
            values.put("timestamp", pLocation.getTime());
        } catch (JSONException e) {
            return null;
        }
        return values;
    }

    /**
     * Returns the value from DatabaseHandler.insert, narrowed to int.
     */
    public int insert(Context pContext, Location pLocation, LocationSource pSource) {
        ContentValues values = buildValues(pContext, pLocation, pSource);
        return (int) DatabaseHandler.getInstance(pContext).insert(getTableName(), values);
    }

    public static enum LocationSource {
        continuous, onDemand, otherApps , none
    }
}
