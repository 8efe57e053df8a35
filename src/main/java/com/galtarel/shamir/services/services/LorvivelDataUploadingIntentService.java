package com.galtarel.shamir.services.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class LorvivelDataUploadingIntentService extends IntentService {

    public LorvivelDataUploadingIntentService() {
        super("LorvivelDataUploadingIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time, and a null intent is
        // skipped.
        if (intent != null) {
            Bundle extras = intent.getExtras();
        }

    }
}
