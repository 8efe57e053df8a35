/*
 * Turns a sighting of a Bluetooth device, with its signal strength, into one stored row and reads
 * rows back for sync. insert stamps the sighting with the device's default time zone id.
 * buildContentValues reads type, name, address and bond state from the BluetoothDevice, and the
 * row is then written through the shared DatabaseHandler. bondStateName stores the bond state as a
 * word. toJson reads every column back through the same constants and renames some keys, so the
 * name column goes out as device_name.
 */
package com.lorvivel.android.database;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores one row per Bluetooth device sighting; toJson turns a row into the object sent on sync.
 */
public class BluetoothDetectedDevicesTableHandler extends BaseTableHandler {

    public static final String TABLE_NAME = "bluetooth_detected_devices";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TYPE = "type";
    /**
     * The value is the column name as written in the schema; the insert and toJson both use it,
     * so changing it changes which column is written and read.
     */
    public static final String COLUMN_ADDRESS = "adress";
    public static final String COLUMN_TIME_STAMP = "timestamp";
    public static final String COLUMN_RSSI = "rssi";
    public static final String COLUMN_TIME_ZONE = "timezone";
    public static final String COLUMN_BOND_STATE = "column_bond_state";
    /**
     * Built on the first getInstance call and never reset in this class, so every caller shares
     * one handler.
     */
    private static BluetoothDetectedDevicesTableHandler instance = null;
    private static final String TAG = "BluetoothDetectedDevicesTableHandler";

    public static BluetoothDetectedDevicesTableHandler getInstance() {
        if (instance == null) {
            instance = new BluetoothDetectedDevicesTableHandler();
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

    /**
     * Lint's NewApi check is silenced because the one newer call, getType, is guarded by the API
     * level test below.
     */
    @SuppressLint("NewApi")
    private ContentValues buildContentValues(Context context, long aTimeStamp, int rssi, BluetoothDevice device, String aTimeZone) {
        ContentValues values = new ContentValues();
        int type = BluetoothDevice.DEVICE_TYPE_UNKNOWN;
        // BluetoothDevice.getType exists from API 18; on older devices the type stays
        // DEVICE_TYPE_UNKNOWN.
        if (Build.VERSION.SDK_INT >= 18) {
            type = device.getType();
        }

        String name = "UnKnown";
        String address = "UnKnown";
        // 0 matches neither BOND_BONDED nor BOND_BONDING, so if the getters fail it is stored as
        // none through bondStateName.
        int bondState = 0;

        // The getters run in order, so a SecurityException from a later one keeps the values
        // already read. For example, a failure in getAddress keeps the real name but stores
        // UnKnown as the address. getName may also return null, which is stored as is.
        try {
            name = device.getName();
            address = device.getAddress();
            bondState = device.getBondState();
        } catch (SecurityException e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.DATABASE, TAG, "buildContentValues()", e);
        }


        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_ADDRESS, address);
        // Milliseconds are stored as whole seconds: 1700000000999 becomes 1700000000.
        values.put(COLUMN_TIME_STAMP, aTimeStamp / 1000);
        values.put(COLUMN_RSSI, rssi);
        values.put(COLUMN_TIME_ZONE, aTimeZone);
        values.put(COLUMN_BOND_STATE, bondStateName(bondState));

        return values;
    }

    public void insert(Context context, long aTimeStamp, int rssi, BluetoothDevice device) {
        try {
            // The time zone is the default id at the moment of insert, not of the sighting; the
            // application context passed on is used only for logging.
            ContentValues values = buildContentValues(context.getApplicationContext(), aTimeStamp, rssi, device, TimeZone.getDefault().getID());
            DatabaseHandler.getInstance(context).insert(TABLE_NAME, values);
        } catch (SecurityException e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.DATABASE, TAG, "insert()", e);
        }
    }


    @Override
    public JSONObject toJson(Cursor cursor, SyncSource syncSource) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_name", cursor.getString(cursor
                    .getColumnIndex(COLUMN_NAME)));
            jsonObject.put("type", cursor.getInt(cursor
                    .getColumnIndex(COLUMN_TYPE)));
            jsonObject.put("address", cursor.getString(cursor
                    .getColumnIndex(COLUMN_ADDRESS)));
            jsonObject.put("rssi", cursor.getInt(cursor
                    .getColumnIndex(COLUMN_RSSI)));
            jsonObject.put("bond_state", cursor.getString(cursor
                    .getColumnIndex(COLUMN_BOND_STATE)));
            jsonObject.put("timestamp", cursor.getLong(cursor
                    .getColumnIndex(COLUMN_TIME_STAMP)));
            jsonObject.put("timezone", cursor.getString(cursor
                    .getColumnIndex(COLUMN_TIME_ZONE)));
            if (syncSource != null) {
                jsonObject.put("syncSource", syncSource);
            }
        } catch (JSONException e) {
            // A JSONException stops filling at that key, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Only BOND_BONDED and BOND_BONDING get their own word; BOND_NONE and any other value,
     * including the default 0, become none.
     */
    private String bondStateName(int bondState) {
        String ans;

        if (bondState == BluetoothDevice.BOND_BONDED) {
            ans = "bonded";
        } else if (bondState == BluetoothDevice.BOND_BONDING) {
            ans = "bonding";
        } else {
            ans = "none";
        }
        return ans;
    }
}
