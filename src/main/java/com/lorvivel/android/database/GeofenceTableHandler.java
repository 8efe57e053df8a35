/*
 * Records geofence readings as rows of the "geofencing" table and turns stored rows back into JSON
 * objects. saveGeofence combines a FenceRecord's node id, entrance value and coordinates with the
 * caller's timestamp, accuracy and distance. toJson reads the same columns from the cursor's
 * current row and writes them under the same key names.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.geofence.FenceRecord;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTableHandler extends BaseTableHandler {

	/**
	 * The holder class is initialized only when getInstance first touches it, and JVM class
	 * initialization creates INSTANCE exactly once even under concurrent calls.
	 */
	private static class InstanceHolder {
		private final static GeofenceTableHandler INSTANCE = new GeofenceTableHandler();
	}

	public static GeofenceTableHandler getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	protected BaseTableHandler.Priority getPriority() {
		return BaseTableHandler.Priority.HIGH;
	}

	@Override
	protected String getTableName() {
		return "geofencing";
	}

	/**
	 * Synchronized on the shared handler, so concurrent saves from different threads insert one at
	 * a time.
	 */
	public synchronized void saveGeofence(Context context, FenceRecord fence,
			long timestamp, double accuracy, double distanceFromNode) {
		ContentValues values = new ContentValues();
		values.put("related_node_id", fence.getNodeId());
		values.put(LorvivelDatabaseHelper.entranceColumn, fence.getEntrance());
		values.put(LorvivelDatabaseHelper.userLocationLatColumn,
				fence.getLatitude());
		values.put(LorvivelDatabaseHelper.userLocationLonColumn,
				fence.getLongitude());
		values.put(LorvivelDatabaseHelper.userDistanceFromCenterColumn,
				distanceFromNode);
		values.put("timestamp", timestamp);
		values.put(LorvivelDatabaseHelper.accuracyColumn, accuracy);

		DatabaseHandler.getInstance(context).insert(getTableName(), values);
	}

	/**
	 * Keys match the column names saveGeofence writes, so the JSON mirrors the stored row. Each
	 * put has its own try, so one rejected value, such as a NaN or infinite double that JSONObject
	 * refuses, drops only that key.
	 */
	@Override
	public JSONObject toJson(Cursor cursor, SyncSource syncSource) {
		String relatedNodeId = cursor
				.getString(cursor
						.getColumnIndex("related_node_id"));
		int entrance = cursor.getInt(cursor
				.getColumnIndex(LorvivelDatabaseHelper.entranceColumn));
		double userCurLat = cursor.getDouble(cursor
				.getColumnIndex(LorvivelDatabaseHelper.userLocationLatColumn));
		double userCurLon = cursor.getDouble(cursor
				.getColumnIndex(LorvivelDatabaseHelper.userLocationLonColumn));
		double distFromCenter = cursor
				.getDouble(cursor
						.getColumnIndex(LorvivelDatabaseHelper.userDistanceFromCenterColumn));
		long timestamp = cursor.getLong(cursor
				.getColumnIndex("timestamp"));
		double accuracy = cursor.getDouble(cursor
				.getColumnIndex(LorvivelDatabaseHelper.accuracyColumn));
		JSONObject fenceJson = new JSONObject();
		try {
			fenceJson.put("related_node_id",
					relatedNodeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			fenceJson.put(LorvivelDatabaseHelper.userLocationLatColumn, userCurLat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			fenceJson.put(LorvivelDatabaseHelper.userLocationLonColumn, userCurLon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			fenceJson.put(LorvivelDatabaseHelper.entranceColumn, entrance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			fenceJson.put(LorvivelDatabaseHelper.userDistanceFromCenterColumn,
					distFromCenter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			fenceJson.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			fenceJson.put(LorvivelDatabaseHelper.accuracyColumn, accuracy);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The sync source is added under "syncSource" only when given; a null leaves the key out.
		if (syncSource != null) {
			try {
				fenceJson.put("syncSource", syncSource);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return fenceJson;
	}
}
