/*
 * Uploads unsynced Ratatouille log records in batches and removes them locally once the server
 * accepts them. execute reads the pending records, serialises them with buildItems into the shared
 * payload and posts them. After this class's override deletes the uploaded id range,
 * SyncTask.onResultSuccess either calls nextChunk, which re-runs execute for the next batch, or
 * completes the run.
 */
package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.lorvivel.android.database.RatatouileLogTable;
import com.lorvivel.android.database.RatatouileLogTable.RatatouileRecord;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.ratatouille.RatatouillePersistence;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatLogsSync extends SecondarySync {

    protected RatLogsSync(Context pContext, SyncSource pSource, SyncListener listener) {
        this(pContext, false, pSource, listener);
    }


    protected RatLogsSync(Context pContext, boolean pIsForceSync, SyncSource pSource, SyncListener listener) {
        super(pContext, pIsForceSync, pSource, listener);
        this.logTag = "RatLogsSync";
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.RAT_LOGS;
    }

    @Override
    protected void execute() {
        try {
            //Request Ratatouille Logs
            RatatouileLogTable ratatouileLogTable = RatatouileLogTable.getInstance();
            ArrayList<RatatouileRecord> records = ratatouileLogTable.getUnsyncedRecords(context);
            // With nothing to send, the run completes at once and no network request is made.
            if (records == null || records.size() == 0) {
                super.onSyncCompleted(getSyncType(), isForceSync());
                return;
            }

            String url = getBaseUrl() + "api/logging/ratatouille";

            // A batch of exactly 200 records is taken to mean more remain, which makes
            // SyncTask.onResultSuccess call nextChunk. A batch of 150 ends the run after this
            // upload.
            hasMoreData = records.size() == 200;

            payload = new JSONObject();

            JSONArray items = buildItems(records);
            payload.put("items", items);

            sendRequest(url, 1, payload, "1");
        } catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, logTag, "sync", e);
        }
    }

    @Override
    public void onResultSuccess(BaseResponseData response, Object cookie) {
        try {
            JSONArray items = payload.getJSONArray("items");
            // The ids of the first and last sent items become the range bounds, e.g. items with
            // ids 11 through 210 give deleteRange(context, 11, 210). If every record was skipped,
            // the array is empty, items.get(0) throws, and nothing is deleted.
            long start = ((JSONObject) items.get(0)).optLong("id");
            long end = ((JSONObject) items.get(items.length() - 1)).optLong("id");
            RatatouileLogTable ratatouileLogTable = RatatouileLogTable.getInstance();
            ratatouileLogTable.deleteRange(context, start, end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResultSuccess(response, cookie);
    }

    private JSONArray buildItems(ArrayList<RatatouileRecord> records) {
        JSONArray result = new JSONArray();
        // Records with no persistence object, or whose JSON is null, are skipped, so the item
        // count can be lower than the record count.
        for (RatatouileRecord record : records) {
            RatatouillePersistence persistence = record.getPersistence();
            if (persistence != null) {
                JSONObject object = persistence.toJson();
                if (object != null) {
                    try {
                        // Each item carries the sync source and its local record id. The id is
                        // what onResultSuccess later reads back to build the delete range.
                        object.put("syncSource", source);
                        object.put("id", record.getId());
                        result.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
