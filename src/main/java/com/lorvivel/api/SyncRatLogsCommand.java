package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONObject;

/**
 * Starts a SyncManager sync of the RAT_LOGS type only; stored and restored as SyncForceCommand is.
 */
public class SyncRatLogsCommand extends SyncForceCommand {

    public SyncRatLogsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SyncRatLogsCommand(Context context, JSONObject object) {
        super(context, object);
    }

    @Override
    public void executeOnline() {
        SyncManager.getInstance().sync(getContext().getApplicationContext(), forceSync, syncSource, new SyncType[]{ SyncType.RAT_LOGS });
    }
}
