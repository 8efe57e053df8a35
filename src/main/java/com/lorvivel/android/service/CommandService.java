package com.lorvivel.android.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.api.CommandFactory;
import com.lorvivel.api.ServiceCommand;

import static com.lorvivel.android.utils.Logger.Category.SERVICE;
import static com.lorvivel.android.utils.Logger.Level.ERROR;

/**
 * Runs the command built from the incoming intent; commands that need the network run only when it is available.
 */
public class CommandService extends JobIntentService {

    public static void startCommand(Context context, Intent intent) {
        enqueueWork(context, CommandService.class, 802160650, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Thread.currentThread().setName("CommandServiceThread");
        try {
            ServiceCommand serviceCommand = CommandFactory.createCommand(getApplicationContext(), intent);

            if (serviceCommand != null) {
                if (serviceCommand.isRetryable()) {
                    serviceCommand.executeOnline();
                } else {
                    if (serviceCommand.isOfflineCommand()) {
                        serviceCommand.onCancel();
                    }
                    if (serviceCommand.requiresNetwork()) {
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            serviceCommand.executeOnline();
                        } else {
                            serviceCommand.addToPendingCommands("No internet connection detected, not sending " + serviceCommand.getCommand());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance(getApplicationContext()).logException(ERROR, SERVICE, "CommandService", "onHandleWork()", e);
        }

    }
}
