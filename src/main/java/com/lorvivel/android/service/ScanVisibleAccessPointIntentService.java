/*
 * For each intent, checks whether the KEY_LAST_SCAN_DATA time is overdue by the 900000 threshold
 * that ScanJobService also uses. If it is, starts the service intent that LorvivelManager2
 * supplies for the visible access point scan.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.api.LorvivelManager2;

public class ScanVisibleAccessPointIntentService extends IntentService {
    public ScanVisibleAccessPointIntentService() {
        super(ScanVisibleAccessPointIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        boolean scan = DataCollectionUtils.isSyncOverdue(this, "KEY_LAST_SCAN_DATA", 900000L);
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onHandleIntent()", "should scan: " + scan);
        // When the time is not overdue, the decision is only logged and nothing is started.
        if (scan) {
            Intent scanIntent = LorvivelManager2.getInstance().getVisibleAccessPointsIntent(this);
            startService(scanIntent);
        }
    }
}
