package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * Sync raw data collections on a non main thread
 */
public class SyncRawDataService extends IntentService {

    public SyncRawDataService(String name) {
        super(name);
    }

    /**
     * No-arg constructor the system uses to create the service; the name labels the worker thread.
     */
    public SyncRawDataService() {
        super(SyncRawDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A start without an intent triggers no sync.
        if (getApplicationContext() == null || intent == null) {
            return;
        }
        DataCollectionUtils.syncWithServer(getApplicationContext(), false, SyncSource.DataSyncJobService, null);
    }
}
