/*
 * Drains the pending-command table once. It loads every stored command, empties the table, then
 * runs each command's executeOnline in turn on the current thread, marking each one as a retry
 * after network connection.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.database.PendingCommandTable;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformPendingCommands extends ServiceCommand {

    public PerformPendingCommands(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public void executeOnline() {
        ArrayList<ServiceCommand> commands = PendingCommandTable.getInstance().getPendingCommands(
                context);
        // Clearing before running lets a command that fails again re-enqueue itself through
        // handleRequestFailure without that new entry being wiped.
        PendingCommandTable.getInstance().clearAll(getContext());

        for (ServiceCommand command : commands) {
            // This source is passed on to network requests by commands that call setSyncSource,
            // such as PostEventCommand2.
            command.syncSource = SyncSource.RetryAfterNetworkConnection;
            if (command != null) {
                try {
                    command.executeOnline();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.COMMAND,
                            "PerformPendingCommands", "executeOnline()", e);
                }
            }
        }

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
        return true;
    }

}
