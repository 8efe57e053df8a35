/*
 * Uploads sensor events grouped by collection, sending one request per non-empty collection, and
 * finishes the run only after every request has succeeded. execute fills pendingEntries with the
 * entries it sends. Each success removes its entry, records the sent range through
 * MiscEventTable.countEvents and, once the list is empty, hands over to SyncTask.onResultSuccess
 * to complete.
 */
package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.lorvivel.android.database.MiscEventTable;
import com.lorvivel.android.object.EventData;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsSync extends SecondarySync {

    /**
     * Map entries still waiting for a successful response. execute fills it, and the success
     * callback changes it only while holding lock.
     */
    private List<Map.Entry<String, EventData>> pendingEntries;

    private final Object lock = new Object();

    protected SensorsSync(Context pContext, boolean pIsForceSync, SyncSource pSource, SyncListener listener) {
        super(pContext, pIsForceSync, pSource, listener);
        logTag = "SensorsSync";
    }


    protected SensorsSync(Context context, SyncSource source, SyncListener listener) {
        this(context, false, source, listener);
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.SENSORS;
    }

    @Override
    protected void execute() {
        Map<String, EventData> events = MiscEventTable.getInstance().getEventsByCollection(getContext());
        if (events == null || events.size() <= 0) {
            super.onSyncCompleted(getSyncType(), isForceSync());
            return;
        }

        // Each collection is sent as its own request, with its entry as the cookie.
        pendingEntries = new ArrayList<>(events.size());
        boolean sent = false;
        for (Map.Entry<String, EventData> entry : events.entrySet()) {

            // Collections with no items are skipped and never added to pendingEntries.
            if (entry.getValue().items.length() == 0)
                continue;

            pendingEntries.add(entry);
            sent = true;

            // The payload field ends up holding only the last collection's body, because each
            // request is sent with the object built in its own iteration.
            payload = new JSONObject();//re-instantiate

            try {
                payload.put("items", entry.getValue().items);
                payload.put("collection", entry.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = getBaseUrl() + "api/logging/sensors";

            sendRequest(url, 1, payload, "1", entry);
        }

        // If every collection was empty, no request went out, so the run has to be completed here.
        if (!sent)
            super.onSyncCompleted(getSyncType(), isForceSync());
    }

    @Override
    public void onResultSuccess(BaseResponseData response, Object cookie) {
        synchronized (lock) {
            // remove returns false for a cookie already handled, so a repeated response does not
            // count the same range twice.
            if (pendingEntries.remove(cookie)) {
                MiscEventTable.getInstance().countEvents(getContext(), ((Map.Entry<String, EventData>) cookie).getKey(), ((Map.Entry<String, EventData>) cookie).getValue().rangeStart, ((Map.Entry<String, EventData>) cookie).getValue().rangeEnd);
            }

            String sensorName = ((Map.Entry<String, EventData>) cookie).getKey();

            // Example: collections A and C are sent. C's response leaves A pending and is only
            // logged, then A's response empties the list and completes the run. hasMoreData stays
            // false in this class, so no further chunk follows.
            if (pendingEntries.isEmpty()) {
                super.onResultSuccess(response, sensorName);
            } else {
                logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, logTag, "onResultSuccess", "Type: " + getSyncType().name() + " Sensor: " + sensorName);
            }
        }
    }

    @Override
    protected boolean isSyncAllowed() {
        return true;
    }
}
