package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.lorvivel.android.database.LogTable;
import com.lorvivel.android.object.EventData;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the SDK's own log lines (LogTable) as {"data": [...]}, a batch at a time, and deletes each
 * batch once the server accepts it. Subclasses send other rows through buildItems.
 */
public class DebugLogsSync extends SecondarySync {

    private EventData batch;

    protected DebugLogsSync(Context pContext, SyncSource pSource, SyncListener listener) {
        this(pContext, false, pSource, listener);
    }

    protected DebugLogsSync(Context pContext, boolean pIsForceSync, SyncSource pSource, SyncListener listener) {
        super(pContext, pIsForceSync, pSource, listener);
        logTag = "DebugLogsSync";
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.DEBUG_LOGS;
    }

    protected JSONArray buildItems() {
        batch = LogTable.getInstance().queryLatestBatch(getContext(), source);
        return batch == null ? new JSONArray() : batch.items;
    }

    @Override
    protected void execute() {
        JSONArray items = buildItems();
        if (items.length() == 0) {
            onSyncCompleted(getSyncType(), isForceSync());
            return;
        }
        // 500 is the page size of both tables, so a full page asks for another chunk.
        hasMoreData = items.length() >= 500;
        payload = new JSONObject();
        try {
            payload.put("data", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(getBaseUrl() + "api/logging/debug", 1, payload, "1");
    }

    @Override
    public void onResultSuccess(BaseResponseData response, Object cookie) {
        if (batch != null) {
            LogTable.getInstance().deleteRange(getContext(), batch.rangeStart, batch.rangeEnd);
            batch = null;
        }
        super.onResultSuccess(response, cookie);
    }
}
