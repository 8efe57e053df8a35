package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;

import static com.lorvivel.android.utils.Logger.Category.SERVICE;
import static com.lorvivel.android.utils.Logger.Level.DEBUG;
import static com.lorvivel.android.utils.Logger.Type.LOCATION;

public class ActivityLocationWatchdogIntentService extends IntentService {

    public ActivityLocationWatchdogIntentService(String s) {
        super(s);
    }

    public ActivityLocationWatchdogIntentService() {
        super(ActivityLocationWatchdogIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log(getApplicationContext(), DEBUG, SERVICE, LOCATION, getClass().getSimpleName(), "onHandleIntent()", null);
    }
}
