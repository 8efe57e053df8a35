/*
 * Uploads system-monitoring rows by plugging a monitoring-table reader into the DebugLogsSync flow
 * it inherits. buildItems turns each recent MonitoringHandler row into a JSON item tagged with the
 * SYSTEM category and MONITORING source. After a successful upload, onResultSuccess passes the
 * sent "data" array to MonitoringHandler.deleteRange and then lets the parent finish the run.
 */
package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.MonitoringHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringSync extends DebugLogsSync {

    protected MonitoringSync(Context pContext, SyncSource pSource, SyncListener listener) {
        super(pContext, pSource, listener);
    }

    protected MonitoringSync(Context pContext, boolean pIsForceSync, SyncSource pSource, SyncListener listener) {
        super(pContext, pIsForceSync, pSource, listener);
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.MONITORING;
    }

    @Override
    protected JSONArray buildItems() {
        MonitoringHandler handler = new MonitoringHandler();
        JSONArray array = new JSONArray();
        // A null cursor gives an empty array rather than an error, so callers always receive a
        // JSONArray.
        Cursor cursor = handler.queryRecent(getContext());
        if (cursor == null) {
            return array;
        }
        while (cursor.moveToNext()) {
            SystemMonitor systemMonitor = SystemMonitor.fromCursor(cursor);
            // A row whose JSON cannot be built is logged and left out, and the remaining rows are
            // still added.
            try {
                JSONObject monitoringObject = new JSONObject();
                monitoringObject.put("id", cursor.getLong(cursor.getColumnIndex("_id")));
                monitoringObject.put("timestamp", systemMonitor.getTimestamp());
                monitoringObject.put("category", Logger.Category.SYSTEM.name());
                monitoringObject.put("source", Logger.Type.MONITORING.name());
                monitoringObject.put("content_dict", systemMonitor.getContent());
                array.put(monitoringObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return array;
    }

    @Override
    public void onResultSuccess(BaseResponseData response, Object cookie) {
        try {
            // Reads the "data" array back from the stored request payload. If that key is missing,
            // the JSONException skips the delete, but super.onResultSuccess still runs below.
            JSONArray dataArray = payload.getJSONArray("data");
            MonitoringHandler handler = new MonitoringHandler();
            handler.deleteRange(context, dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResultSuccess(response, cookie);
    }

    @Override
    protected long getInterval() {
        // 3,000,000 ms is 50 minutes. getMinInterval returns the same value, so there is no band
        // between the minimum and the regular interval.
        return 3000000L;
    }

    @Override
    protected long getMinInterval() {
        return 3000000L;
    }
}
