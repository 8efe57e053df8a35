/*
 * Records one row per visible Wi-Fi access point. Each row holds a JSON bundle in
 * column_json_bundle and a millisecond timestamp column. There are two write paths. insert, and
 * insertScanResult, which wraps it, work out "connected" by comparing the point with the currently
 * connected BSSID or SSID. insertReturningId instead takes a ready-made connected flag and returns
 * the insert result. toJson parses a stored bundle back and tags it with the sync source.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.api.LorvivelManager2;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibleAccessPointsTableHandler extends BaseTableHandler {
    private static VisibleAccessPointsTableHandler instance;

    public static VisibleAccessPointsTableHandler getInstance() {
        if (instance == null) {
            instance = new VisibleAccessPointsTableHandler();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "visible_access_points";
    }

    @Override
    public Priority getPriority() {
        return Priority.MEDIUM;
    }

    /**
     * This overload serves insert. The next one serves insertReturningId.
     */
    private ContentValues buildValues(Context pContext, String ssid, String bssid,
                                      int level, long timestamp, String connectedBssid, String connectedSsid, String currentTimeZoneID,
                                      String ip, Consts.Source source) {
        ContentValues values = new ContentValues();
        JSONObject json = buildJson(pContext, ssid, bssid, level, timestamp, connectedBssid, connectedSsid, currentTimeZoneID, ip, source);
        // The row's timestamp column keeps milliseconds, while the JSON bundle holds seconds, for
        // example 90,500 ms becomes 90.
        values.put("timestamp", timestamp);
        values.put("column_json_bundle", json.toString());
        return values;
    }

    private ContentValues buildValues(Context pContext, String ssid, String bssid,
                                      int level, long timestamp, boolean connected, String currentTimeZoneID, String ip, Consts.Source source) {
        ContentValues values = new ContentValues();
        JSONObject json = buildJson(pContext, ssid, bssid, level, timestamp, connected, currentTimeZoneID, ip, source);
        values.put("timestamp", timestamp);
        values.put("column_json_bundle", json.toString());
        return values;
    }

    private JSONObject buildJson(Context pContext, String ssid, String bssid, int level,
                                 long timestamp, boolean connected, String currentTimeZoneID, String ip, Consts.Source source) {
        // On JSONException the partly filled object is still returned. The row is then stored with
        // whichever keys were set before the failure, rather than being skipped.
        JSONObject json = new JSONObject();
        try {
            json.put("mac", bssid);
            json.put("name", ssid);
            json.put("signal_strength", level);
            json.put("application", LorvivelManager2.getInstance().getAppName(pContext));
            json.put("connected", connected);
            json.put("timestamp", timestamp / 1000);
            json.put("timezone", currentTimeZoneID);
            // The ip key is written only for the connected access point, so other rows have no ip
            // at all.
            if (connected) {
                json.put("ip", ip);
            }
            // source must be non-null. A null source throws NullPointerException, which the
            // JSONException catch does not handle.
            json.put("source", source.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject buildJson(Context pContext, String ssid, String bssid, int level,
                                 long timestamp, String connectedBssid, String connectedSssid, String currentTimeZoneID,
                                 String ip, Consts.Source source) {
        JSONObject json = new JSONObject();
        try {
            json.put("mac", bssid);
            json.put("name", ssid);
            json.put("signal_strength", level);
            json.put("application", LorvivelManager2.getAppName(pContext));
            // match on BSSID when known, else fall back to the SSID
            boolean connected = false;
            // Because the comparison ignores case, a connected BSSID of aa:bb:cc:dd:ee:ff matches
            // a scanned AA:BB:CC:DD:EE:FF. When the BSSID is known but differs, the SSID is never
            // compared, even if the names are equal. When both are empty, connected stays false.
            if (!TextUtils.isEmpty(connectedBssid)) {
                connected = connectedBssid.equalsIgnoreCase(bssid);
            } else if (!TextUtils.isEmpty(connectedSssid)) {
                connected = connectedSssid.equalsIgnoreCase(ssid);
            }
            json.put("connected", connected);
            json.put("timestamp", timestamp / 1000);
            json.put("timezone", currentTimeZoneID);
            if (connected) {
                json.put("ip", ip);
            }
            json.put("source", source.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void insert(Context pContext, String ssid, String bssid, int level,
                       long timestamp, String connectedBssid, String connectedSssid, String ip, Consts.Source source) {
        // The time zone is the device default at the moment of insertion, not one derived from the
        // given timestamp.
        ContentValues values = buildValues(pContext, ssid, bssid, level, timestamp, connectedBssid, connectedSssid, TimeZone.getDefault().getID(), ip, source);
        DatabaseHandler.getInstance(pContext).insert(getTableName(), values);
    }

    public int insertReturningId(Context pContext, String ssid, String bssid, int level,
                                 long timestamp, boolean connected, String ip, Consts.Source source) {
        ContentValues values = buildValues(pContext, ssid, bssid, level, timestamp, connected, TimeZone.getDefault().getID(), ip, source);
        // Returns the value from DatabaseHandler.insert, narrowed to int.
        return (int) DatabaseHandler.getInstance(pContext).insert(getTableName(), values);
    }

    /**
     * Uses the ScanResult's SSID, BSSID and level, but the caller supplies the timestamp.
     */
    public void insertScanResult(Context pContext, ScanResult pResults, long timestamp,
                                 String pConnectedBssid, String pConnectedSsid, String ip, Consts.Source source) {
        insert(pContext, pResults.SSID, pResults.BSSID, pResults.level, timestamp, pConnectedBssid,
                pConnectedSsid, ip, source);
    }

    @Override
    public JSONObject toJson(Cursor cursor, SyncSource source) {
        // If the stored string fails to parse, this empty object is what gets returned, so this
        // handler never returns null for a bad row.
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(cursor.getString(cursor.getColumnIndex("column_json_bundle")));
            if (source != null) {
                json.put("syncSource", source);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
