/*
 * Uploads rows from the visible-devices table to the wifi logging endpoint through TableDataSync's
 * shared postData flow. saveData deletes from that same table the row range carried in the
 * EventData it receives.
 */
package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.lorvivel.android.database.VisibleDevicesInNetworkTableHandler;
import com.lorvivel.android.object.EventData;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

public class WifiSyncTask extends TableDataSync {

    protected WifiSyncTask(Context context, SyncSource origin, SyncListener listener) {
        this(context, false,origin, listener);
    }

    protected WifiSyncTask(Context context, boolean forceUpload, SyncSource origin, SyncListener listener) {
        super(context, forceUpload,origin, listener);
        logTag = "VapSync";
    }

    @Override
    protected void execute() {
        // The path is appended directly to getBaseUrl with no separator added.
        final String postLocationUrl = getBaseUrl() + "api/logging/wifi";
        postData(postLocationUrl, Request.Method.POST, VisibleDevicesInNetworkTableHandler.getInstance(), "1");
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.WIFI;
    }

    @Override
    protected void saveData(EventData eventData) {
        // Only rows between eventData.rangeStart and rangeEnd are removed, so rows outside that
        // range stay in the table.
        VisibleDevicesInNetworkTableHandler.getInstance().deleteRange(getContext(), eventData.rangeStart, eventData.rangeEnd);
    }
}
