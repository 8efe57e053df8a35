package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.lorvivel.android.database.BluetoothDetectedDevicesTableHandler;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

/**
 * Posts the detected Bluetooth devices to the bluetooth logging endpoint, then deletes the rows
 * that were sent.
 */
public class BleSync extends TableDataSync {

    protected BleSync(Context context, SyncSource origin, SyncListener listener) {
        this(context, false, origin, listener);
    }

    protected BleSync(Context context, boolean forceUpload, SyncSource origin, SyncListener listener) {
        super(context, forceUpload, origin, listener);
        logTag = "BleSync";
    }

    @Override
    protected void execute() {
        postData(getBaseUrl() + "api/logging/bluetooth", Request.Method.POST, BluetoothDetectedDevicesTableHandler.getInstance(), "1");
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.BLE;
    }
}
