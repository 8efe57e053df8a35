package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.object.EventData;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.api.ApiRequestContext;
import com.lorvivel.api.NetworkRequestWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one table's rows, a batch at a time, as {"items": [...]}, and hands each batch the server
 * accepted to saveData, which deletes it. A full batch (500 rows, the handler's page) asks for
 * another chunk.
 */
public abstract class TableDataSync extends SyncTask {

    private BaseTableHandler handler;
    private EventData batch;

    protected TableDataSync(Context context, boolean forceUpload, SyncSource origin, SyncListener listener) {
        super(context, forceUpload, origin, listener);
    }

    protected void postData(String url, int method, BaseTableHandler handler, String version) {
        this.handler = handler;
        batch = handler.queryLatestBatch(context, source);
        if (batch == null) {
            onSyncCompleted(getSyncType(), isForceSync());
            return;
        }
        hasMoreData = batch.items.length() >= 500;
        payload = new JSONObject();
        try {
            payload.put("items", batch.items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkRequestWrapper.executeFull(new ApiRequestContext(context, url, method, this), payload, version, chunkIndex, source, false, true);
    }

    /**
     * Called with the batch the server accepted, before the next chunk or the completion: deletes
     * the rows that were sent.
     */
    protected void saveData(EventData eventData) {
        handler.deleteRange(getContext(), eventData.rangeStart, eventData.rangeEnd);
    }

    @Override
    public void onResultSuccess(BaseResponseData response, Object cookie) {
        if (batch != null) {
            saveData(batch);
            batch = null;
        }
        super.onResultSuccess(response, cookie);
    }

    @Override
    protected long getInterval() {
        // 45 minutes, the interval Tracker assumes when it schedules a sync after an event.
        return 2700000L;
    }
}
