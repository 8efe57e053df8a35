package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

/**
 * Posts the logged device states to the device state logging endpoint, then deletes the rows that
 * were sent.
 */
public class DeviceStateSync extends TableDataSync {

    protected DeviceStateSync(Context context, SyncSource origin, SyncListener listener) {
        this(context, false, origin, listener);
    }

    protected DeviceStateSync(Context context, boolean forceUpload, SyncSource origin, SyncListener listener) {
        super(context, forceUpload, origin, listener);
        logTag = "DeviceStateSync";
    }

    @Override
    protected void execute() {
        postData(getBaseUrl() + "api/logging/device_state", Request.Method.POST, DeviceStateTableHandler.getInstance(), "1");
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.DEVICE_STATE;
    }
}
