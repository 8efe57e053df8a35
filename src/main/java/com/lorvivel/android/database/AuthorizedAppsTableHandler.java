/*
 * Keeps one stored record per authorized app in the authorized_apps table. Its approved hash keys
 * and permissions are stored as JSON array strings. save clears any row with the same app id and
 * then inserts the new one. Lookups go through getByQuery, which turns the first matching row back
 * into an AuthorizedAppData, or gives null. The handler is a lazily created singleton.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AuthorizedAppsTableHandler extends BaseTableHandler {

    private static AuthorizedAppsTableHandler instance;

    private AuthorizedAppsTableHandler() {
    }

    @Override
    public Priority getPriority() {
        return BaseTableHandler.Priority.HIGH;
    }

    public static AuthorizedAppsTableHandler getInstance() {
        if (instance == null) {
            instance = new AuthorizedAppsTableHandler();
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "authorized_apps";
    }

    public AuthorizedAppData getByAppId(Context context, String appId) {
        String selection = "app_id = ?";
        String[] params = new String[]{appId};
        return getByQuery(context, selection, params);
    }

    /**
     * Looks up the row whose package name equals the calling context's own package.
     */
    public AuthorizedAppData getByPackageName(Context context) {
        String selection = "package_name = ?";
        String[] params = new String[]{context.getPackageName()};
        return getByQuery(context, selection, params);
    }

    /**
     * Reads only the first matching row. It returns null when the cursor is null, when no row
     * matches, or when the stored JSON fails to parse. The cursor is closed in every case.
     */
    public AuthorizedAppData getByQuery(Context context, String selection,
                                        String[] selectionArgs) {
        AuthorizedAppData appData = null;
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection,
                selectionArgs, null, null, null, null);
        if (cursor != null) {
            try {
                // moveToFirst returns false on an empty result, so appData stays null.
                if (cursor.moveToFirst()) {
                    try {
                        appData = fromCursor(cursor);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return appData;
    }


    /**
     * A SQLException is printed and ignored. When this runs inside save, the insert is still
     * attempted afterwards.
     */
    public void deleteByAppId(Context context, String appId) {
        String selection = "app_id = ?";
        try {
            DatabaseHandler.getInstance(context).delete(getTableName(), selection, new String[]{appId});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deleting by app id before the insert keeps save from adding a second row for the same app.
     */
    public void save(Context pContext, AuthorizedAppData pData) {
        deleteByAppId(pContext, pData.mAppId);
        ContentValues cv = toContentValues(pData);
        DatabaseHandler.getInstance(pContext).insert(getTableName(), cv);
    }

    /**
     * These column keys, including image_ur and permisisons, must be spelled exactly as fromCursor
     * reads them. If they differ, the value reads back as missing.
     */
    private ContentValues toContentValues(AuthorizedAppData pData) {
        ContentValues values = new ContentValues();
        values.put("app_id", pData.mAppId);
        values.put("receiver_name", pData.mBroadcastReceiverName);
        values.put("package_name", pData.mPackageName);
        values.put("name", pData.getName());
        values.put("image_ur", pData.mImageUrl);

        JSONArray keysJson = new JSONArray();
        // mApprovedHashKeys and mPermissions must not be null; iterating over a null list throws
        // here.
        for (String key : pData.mApprovedHashKeys) {
            keysJson.put(key);
        }
        values.put("hash_keys", keysJson.toString());

        JSONArray permissionsJson = new JSONArray();
        for (Permission permission : pData.mPermissions) {
            // Each permission is stored as its own JSON object inside the array, and
            // Permission.fromJson reads it back.
            permissionsJson.put(permission.toJson());
        }
        values.put("permisisons", permissionsJson.toString());

        return values;
    }

    /**
     * Throws JSONException when a stored column is not a valid JSON array. In that case getByQuery
     * returns null instead of partial data.
     */
    private AuthorizedAppData fromCursor(Cursor cursor) throws JSONException {
        AuthorizedAppData appData = new AuthorizedAppData();

        appData.mImageUrl = cursor.getString(cursor.getColumnIndex("image_ur"));
        appData.mAppId = cursor.getString(cursor.getColumnIndex("app_id"));
        appData.setName(cursor.getString(cursor.getColumnIndex("name")));
        appData.mPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
        appData.mBroadcastReceiverName = cursor.getString(cursor.getColumnIndex("receiver_name"));

        // For example, a stored ["k1","k2"] becomes a list with the two strings k1 and k2, in the
        // same order.
        JSONArray hashArray = new JSONArray(cursor.getString(cursor.getColumnIndex("hash_keys")));
        ArrayList<String> hashStringList = new ArrayList<String>();
        for (int i = 0; i < hashArray.length(); i++) {
            hashStringList.add(hashArray.getString(i));
        }

        appData.mApprovedHashKeys = hashStringList;

        JSONArray permissionsJson = new JSONArray(cursor.getString(cursor.getColumnIndex("permisisons")));
        ArrayList<Permission> permissionList = new ArrayList<Permission>();
        for (int i = 0; i < permissionsJson.length(); i++) {
            Permission permission = Permission.fromJson(permissionsJson.getJSONObject(i));
            // Entries that Permission.fromJson turns into null are dropped. The list that comes
            // back can therefore be shorter than the one saved.
            if (permission != null) {
                permissionList.add(permission);
            }
        }

        appData.mPermissions = permissionList;

        return appData;
    }
}
