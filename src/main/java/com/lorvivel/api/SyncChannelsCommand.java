/*
 * Asks SyncManager to sync only the CHANNELS type, passing the force flag and the sync source
 * taken from the intent or from JSON.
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

public class SyncChannelsCommand extends ServiceCommand {

    /**
     * Round-trips through JSON under "forceSync" and defaults to false in both constructors.
     */
    private boolean forceSync = false;

    public SyncChannelsCommand(Context context, Intent intent) {
        super(context, intent);
        forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
        syncSource = NetworkUtils.getSyncSource(intent);
        // The chunk number comes only from the intent, with a default of 1; addFieldsToJson does
        // not write it, so a command rebuilt from JSON keeps whatever the parent set.
        chunkNumber = intent.getIntExtra("com.lorvivel.android.EXTRA_CHUNK_NUMBER", 1);
    }

    public SyncChannelsCommand(Context context, JSONObject object) {
        super(context, object);
        forceSync = object.optBoolean("forceSync", false);
        // JSON-restored commands always use RetryAfterNetworkConnection as the sync source.
        syncSource = SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public void executeOnline() {
        SyncManager.getInstance().sync(getContext().getApplicationContext(), forceSync, syncSource, new SyncType[]{ SyncType.CHANNELS });
    }

    @Override
    protected void addFieldsToJson(JSONObject object) throws JSONException {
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
        return false;
    }
}
