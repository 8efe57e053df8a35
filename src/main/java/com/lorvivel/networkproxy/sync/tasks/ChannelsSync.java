package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.database.DeviceIdleTableHandler;
import com.lorvivel.android.database.GeofenceTableHandler;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.database.RecognitionTableHandler;
import com.lorvivel.android.database.RunningModeHandler;
import com.lorvivel.android.database.StepsLoggingHandler;
import com.lorvivel.android.database.VisibleAccessPointsTableHandler;
import com.lorvivel.android.object.EventData;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.api.ApiRequestContext;
import com.lorvivel.api.NetworkRequestWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a batch of each data channel's table in one request, {"location": [...], "activity": [...],
 * ...}, leaving out the empty ones, and deletes the sent rows once the server accepts them.
 */
public class ChannelsSync extends SyncTask {

    /**
     * Channel name to the table that holds it, in the order they are sent.
     */
    private final Map<String, BaseTableHandler> channels = new LinkedHashMap<>();
    private final Map<String, EventData> batches = new LinkedHashMap<>();

    protected ChannelsSync(Context context, SyncSource origin, SyncListener listener) {
        this(context, false, origin, listener);
    }

    protected ChannelsSync(Context context, boolean forceUpload, SyncSource origin, SyncListener listener) {
        this(context, forceUpload, origin, listener, "location", "activity", "steps", "geofence", "device_idle", "running_mode", "access_points");
    }

    protected ChannelsSync(Context context, boolean forceUpload, SyncSource origin, SyncListener listener, String... channelNames) {
        super(context, forceUpload, origin, listener);
        logTag = "ChannelsSync";
        for (String channel : channelNames) {
            channels.put(channel, handlerOf(channel));
        }
    }

    private static BaseTableHandler handlerOf(String channel) {
        switch (channel) {
            case "location":
                return LocationsLoggingTableHandler.getInstance();
            case "activity":
                return RecognitionTableHandler.getInstance();
            case "steps":
                return StepsLoggingHandler.getInstance();
            case "geofence":
                return GeofenceTableHandler.getInstance();
            case "device_idle":
                return DeviceIdleTableHandler.getInstance();
            case "running_mode":
                return RunningModeHandler.getInstance();
            default:
                return VisibleAccessPointsTableHandler.getInstance();
        }
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.CHANNELS;
    }

    @Override
    protected void execute() {
        batches.clear();
        hasMoreData = false;
        payload = new JSONObject();
        try {
            for (Map.Entry<String, BaseTableHandler> channel : channels.entrySet()) {
                EventData batch = channel.getValue().queryLatestBatch(context, source);
                if (batch != null) {
                    batches.put(channel.getKey(), batch);
                    payload.put(channel.getKey(), batch.items);
                    // A full page (500 rows) of any channel asks for another chunk.
                    hasMoreData |= batch.items.length() >= 500;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (batches.isEmpty()) {
            onSyncCompleted(getSyncType(), isForceSync());
            return;
        }
        String url = getBaseUrl() + "api/logging/channels";
        NetworkRequestWrapper.executeFull(new ApiRequestContext(context, url, Request.Method.POST, this), payload, "1", chunkIndex, source, false, true);
    }

    @Override
    public void onResultSuccess(BaseResponseData response, Object cookie) {
        for (Map.Entry<String, EventData> batch : batches.entrySet()) {
            channels.get(batch.getKey()).deleteRange(context, batch.getValue().rangeStart, batch.getValue().rangeEnd);
        }
        batches.clear();
        super.onResultSuccess(response, cookie);
    }

    @Override
    protected long getInterval() {
        // 45 minutes, the interval Tracker assumes when it schedules a sync after an event.
        return 2700000L;
    }
}
