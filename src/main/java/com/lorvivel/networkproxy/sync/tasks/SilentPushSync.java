package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

/**
 * What a silent push asks for: the access points just scanned or the location just reported, sent
 * as one channel of ChannelsSync whatever the time since the last sync.
 */
public class SilentPushSync extends ChannelsSync {

    public enum SilentPushSyncType {
        ACCESS_POINTS,
        LOCATION
    }

    private final SilentPushSyncType type;

    protected SilentPushSync(Context context, SyncSource origin, SilentPushSyncType type, SyncListener listener) {
        super(context, false, origin, listener, type == SilentPushSyncType.LOCATION ? "location" : "access_points");
        this.type = type;
        logTag = "SilentPushSync";
    }

    @Override
    public SyncType getSyncType() {
        return type == SilentPushSyncType.LOCATION ? SyncType.SILENT_PUSH_LOCATION : SyncType.SILENT_PUSH_A_POINTS;
    }

    @Override
    protected long getInterval() {
        return 0;
    }
}
