package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.lorvivel.core.engagement.Engagement;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.api.ApiRequestContext;
import com.lorvivel.api.EngagementStore;
import com.lorvivel.api.NetworkRequestWrapper;
import com.lorvivel.api.SdkPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the stored engagements as {"engagements": [...]}, newest first, and deletes the sent ones
 * once the server accepts them. Runs only while engagement tracking is enabled.
 */
public class EngagementSync extends SyncTask {

    private List<Engagement> sent;

    protected EngagementSync(Context context, SyncSource origin, SyncListener listener) {
        this(context, false, origin, listener);
    }

    protected EngagementSync(Context context, boolean forceUpload, SyncSource origin, SyncListener listener) {
        super(context, forceUpload, origin, listener);
        logTag = "EngagementSync";
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.ENGAGEMENTS;
    }

    @Override
    public boolean shouldSync() {
        return super.shouldSync() && SdkPreferences.getInstance(getContext()).isEngagementEnabled();
    }

    @Override
    protected void execute() {
        sent = EngagementStore.loadRecent(getContext(), 500);
        if (sent.isEmpty()) {
            onSyncCompleted(getSyncType(), isForceSync());
            return;
        }
        hasMoreData = sent.size() >= 500;
        JSONArray items = new JSONArray();
        for (Engagement engagement : sent) {
            items.put(engagement.toJson());
        }
        payload = new JSONObject();
        try {
            payload.put("engagements", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = getBaseUrl() + "api/logging/engagements";
        NetworkRequestWrapper.executeFull(new ApiRequestContext(context, url, Request.Method.POST, this), payload, "1", chunkIndex, source, false, true);
    }

    @Override
    public void onResultSuccess(BaseResponseData response, Object cookie) {
        if (sent != null && !sent.isEmpty()) {
            EngagementStore.deleteRange(getContext(), sent);
            sent = null;
        }
        super.onResultSuccess(response, cookie);
    }

    @Override
    protected long getInterval() {
        return 2700000L;
    }
}
