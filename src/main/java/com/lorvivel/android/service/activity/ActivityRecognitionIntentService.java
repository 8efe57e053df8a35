package com.lorvivel.android.service.activity;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.api.ActivityRecord;

import java.util.ArrayList;

public class ActivityRecognitionIntentService extends IntentService {

    private Logger logger;

    private final String currentMinuteKey = "KEY_CURRENT_MINUTE_TIMESTAMP";
    private final String currentMinuteKeyAlt = "KET_CURRENT_MINUTE_TIMESTAMP";

    /**
     * Set when this service instance is created.
     */
    private long createdAt = System.currentTimeMillis();
    private ArrayList<ActivityRecord> activityRecords = new ArrayList<>();

    public ActivityRecognitionIntentService() {
        super(ActivityRecognitionIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger = Logger.getInstance(getApplicationContext());
    }

    /**
     * Intents, including the ACTIVITY_TIMER_DONE ones from ActivityRecognitionTimerService, are
     * accepted and ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

}
