/*
 * Stores SystemMonitor snapshots in the monitoring table through DatabaseHandler, reads back a
 * batch of at most 500 rows, and deletes a synced batch by the inclusive _ID range between its
 * first and last JSON items.
 */
package com.lorvivel.android.database;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvivel.core.monitoring.SystemMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringHandler extends BaseTableHandler {

	@Override
	protected String getTableName() {
		return "monitoring";
	}

	@Override
	protected Priority getPriority() {
		return HighPriorityProvider.getPriority();
	}

	@Override
	protected String getRangeSelection() {
		return BaseColumns._ID + " >= ?"
			+ " AND " + BaseColumns._ID +" <= ?";
	}

	public long insertMonitoring(Context context, SystemMonitor monitor){
		return DatabaseHandler.getInstance(context).insert(getTableName(), monitor.toContentValues());
	}

	public Cursor queryRecent(Context context) {
		// _ID fills both the grouping and the ordering slot with no DESC, so rows come lowest _ID
		// first, and the limit 500 is passed as a string.
		return  DatabaseHandler.getInstance(context).query(getTableName(), null, null, null, BaseColumns._ID, null,
				BaseColumns._ID, String.valueOf(500));
	}

	public int deleteRange(Context mContext, JSONArray data) {
		if (data != null && data.length() > 0) {
			try {
				long start, end;
				// Only the first and last items are read, so the array is taken to be ordered by
				// id; e.g. ids 7, 9, 12 delete every _ID from 7 to 12, gaps included.
				JSONObject firtsItem = (JSONObject)data.get(0);
				start = firtsItem.optLong("id");
				JSONObject lastItem= (JSONObject) data.get(data.length() - 1);
				end = lastItem.optLong("id");
				String selection = getRangeSelection();
				String[] selectionArgs= new String[] {String.valueOf(start), String.valueOf(end)};
				return DatabaseHandler.getInstance(mContext).delete(getTableName(), selection, selectionArgs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A JSON read failure returns -1, distinct from the 0 returned for a null or empty
			// array.
			return -1;
		}
		return 0;
	}
}
