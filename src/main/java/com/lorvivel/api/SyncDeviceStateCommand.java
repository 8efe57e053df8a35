/*
 * Asks SyncManager to sync only the DEVICE_STATE type, using the inherited forceSync flag and this
 * command's sync source.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDeviceStateCommand extends ThrottledCommand {

    public SyncDeviceStateCommand(Context context, JSONObject object) {
        super(context, object);
    }

    public SyncDeviceStateCommand(Context context, Intent intent) {
        super(context, intent);
        // Only the intent constructor reads a sync source; the JSON constructor keeps whatever the
        // parent assigns, and addFieldsToJson writes nothing for this command.
        syncSource = NetworkUtils.getSyncSource(intent);
    }


    @Override
    public void executeOnline() {
        SyncManager.getInstance().sync(getContext().getApplicationContext(), forceSync, syncSource, new SyncType[]{ SyncType.DEVICE_STATE });
    }


    @Override
    public void onCancel() {

    }

    @Override
    protected void addFieldsToJson(JSONObject object) throws JSONException {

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
        return false;
    }
}
