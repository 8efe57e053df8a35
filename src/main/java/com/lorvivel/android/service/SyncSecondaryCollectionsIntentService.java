package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

/**
 * Sync secondary collections on a non main thread
 *
 */
public class SyncSecondaryCollectionsIntentService extends IntentService {

    public SyncSecondaryCollectionsIntentService(String name) {
        super(name);
    }

    /**
     * No-arg constructor the system uses to create the service; the name labels the worker thread.
     */
    public SyncSecondaryCollectionsIntentService() {
        super(SyncSecondaryCollectionsIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the single worker thread, so queued intents sync one after another.
        SyncType[] types = {SyncType.DEBUG_LOGS, SyncType.RAT_LOGS, SyncType.SENSORS, SyncType.DEVICE_STATE, SyncType.USER_NODES, SyncType.GENERAL_COMMANDS};
        SyncManager.getInstance().sync(getApplicationContext(), false, SyncSource.ScheduledSync, types);
    }

}
