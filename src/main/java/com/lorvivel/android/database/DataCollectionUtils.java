/*
 * Starts a server sync for a fixed set of five sync types and tells whether a stored last-sync
 * time has grown old. syncWithServer chooses the SyncManager path by whether a callback was given.
 */
package com.lorvivel.android.database;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncBundleCallback;
import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.networkproxy.sync.tasks.SyncRequest;
import com.lorvivel.api.SdkPreferences;

public class DataCollectionUtils {

    public static void syncWithServer(Context context, boolean forceImmediateSync, SyncSource syncSource, SyncBundleCallback syncBundleCallback) {
        context = context.getApplicationContext();
        // syncSource must not be null, since its name is read before anything else.
        String source = syncSource.name();
        Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.SYNC, "DataCollectionUtils", "syncWithServerIfNecessary", "syncSource = " + source + ", forceSync = " + forceImmediateSync);

        SyncType[] syncTypes = new SyncType[]{SyncType.CHANNELS, SyncType.BLE, SyncType.WIFI, SyncType.USER_ATTRS, SyncType.ENGAGEMENTS};

        // With a callback, the force flag, the callback and the types travel together in one
        // SyncRequest; without one, the plain overload receives them separately.
        if (syncBundleCallback != null) {
            SyncRequest request = new SyncRequest(forceImmediateSync, syncBundleCallback, syncTypes);
            SyncManager.getInstance().sync(context, syncSource, request);
        } else {
            SyncManager.getInstance().sync(context, forceImmediateSync, syncSource, syncTypes);
        }
    }

    public static boolean isSyncOverdue(Context context, String lastSyncTsKey, long overdueInMs) {
        long ts = SdkPreferences.getInstance(context).getLong(lastSyncTsKey);
        // Both values are in milliseconds. A sync 10000 ms ago with overdueInMs 60000 gives false,
        // and overdueInMs 0 gives true unless the stored time is in the future.
        return System.currentTimeMillis() - ts >= overdueInMs;
    }
}
