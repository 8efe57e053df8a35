/*
 * Asks SyncManager to sync only the BLE type, passing the inherited forceSync flag and a sync
 * source. The source comes from the intent, or is RetryAfterNetworkConnection when the command is
 * rebuilt from JSON.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncForceCommand extends ServiceCommand {

    public SyncForceCommand(Context context, Intent intent) {
        super(context, intent);
        syncSource = NetworkUtils.getSyncSource(intent);
    }

    public SyncForceCommand(Context context, JSONObject object){
        super(context, object);
        syncSource = SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public void executeOnline() {
        SyncManager.getInstance().sync(getContext().getApplicationContext(), forceSync, syncSource, new SyncType[]{ SyncType.BLE });
    }

    @Override
    protected void addFieldsToJson(JSONObject object) throws JSONException {
        // The inherited forceSync is saved under "forceSync"; this class's JSON constructor does
        // not read that key itself.
        object.put("forceSync", forceSync);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isOfflineCommand() {
        return false;
    }

    @Override
    public boolean isRetryable() {
        // Unlike the channels and device-state commands, this one reports itself as retryable.
        return true;
    }
}
