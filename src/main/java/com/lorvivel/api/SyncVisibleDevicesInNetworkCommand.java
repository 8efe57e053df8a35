package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONObject;

/**
 * Starts a SyncManager sync of the WIFI type (the devices seen in the network) only; stored and restored as SyncForceCommand is.
 */
public class SyncVisibleDevicesInNetworkCommand extends SyncForceCommand {

    public SyncVisibleDevicesInNetworkCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SyncVisibleDevicesInNetworkCommand(Context context, JSONObject object) {
        super(context, object);
    }

    @Override
    public void executeOnline() {
        SyncManager.getInstance().sync(getContext().getApplicationContext(), forceSync, syncSource, new SyncType[]{ SyncType.WIFI });
    }
}
