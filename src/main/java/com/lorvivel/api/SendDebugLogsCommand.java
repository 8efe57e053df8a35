/*
 * Uploads debug logs by asking the shared SyncManager to sync only the DEBUG_LOGS type, passing
 * along forceSync and the current sync source.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send the debug logs to the server.
 */
public class SendDebugLogsCommand extends ThrottledCommand {

    public SendDebugLogsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SendDebugLogsCommand(Context context, JSONObject request) {
        super(context, request);
        // A command rebuilt from JSON is tagged as a retry after network connection instead of the
        // default ServiceCommandSync.
        this.syncSource = SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public void executeOnline() {
        com.lorvivel.networkproxy.sync.SyncManager.getInstance().sync(getContext()
                .getApplicationContext(), forceSync, syncSource, new SyncType[]{SyncType.DEBUG_LOGS});
    }

    @Override
    public void onCancel() {
    }

    @Override
    protected void addFieldsToJson(JSONObject json) throws JSONException {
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
        // Not retryable. No fields are added to JSON, so a restored copy keeps only the base
        // fields.
        return false;
    }
}
