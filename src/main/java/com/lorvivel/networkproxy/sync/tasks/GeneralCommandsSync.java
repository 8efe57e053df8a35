package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.api.PerformPendingCommands;

/**
 * Sends the commands stored while there was no network (the pending command table) by running
 * them again through PerformPendingCommands, which clears the table first.
 */
public class GeneralCommandsSync extends SyncTask {

    protected GeneralCommandsSync(Context context, SyncSource origin, SyncListener listener) {
        this(context, false, origin, listener);
    }

    protected GeneralCommandsSync(Context context, boolean forceUpload, SyncSource origin, SyncListener listener) {
        super(context, forceUpload, origin, listener);
        logTag = "GeneralCommandsSync";
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.GENERAL_COMMANDS;
    }

    @Override
    protected void execute() {
        new PerformPendingCommands(context, new Intent()).executeOnline();
        onSyncCompleted(getSyncType(), isForceSync());
    }

    @Override
    protected long getInterval() {
        return 0;
    }
}
