package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * Started by ScanJobService while its scans run: keeps the process up and syncs the collected data
 * meanwhile.
 */
public class KeepAliveSyncIntentService extends IntentService {

    public KeepAliveSyncIntentService() {
        super(KeepAliveSyncIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DataCollectionUtils.syncWithServer(getApplicationContext(), false, SyncSource.ScheduledSync, null);
    }
}
