package com.lorvivel.android.service.activity;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvivel.android.service.BaseService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.api.ActivityRecord;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ActivityRecognitionTimerService extends BaseService {

    private ScheduledExecutorService executor;
    /**
     * While a timer is pending, further activity intents schedule nothing, so timers never stack.
     */
    private boolean timerActive = false;

    @Override
    protected void handleIntent(Intent intent) {
        if(intent == null || !intent.hasExtra("ACTIVITY_DATA")){
            return;
        }
        String activityDataStr = intent.getStringExtra("ACTIVITY_DATA");
        try{
            JSONObject activityData = new JSONObject(activityDataStr);
            scheduleFromActivity(new ActivityRecord(getApplicationContext(), activityData));
        }catch (Exception e){
            Logger.logException(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE,
                    getClass().getSimpleName(), "onStartCommand()", e);
        }
    }

    /**
     * The parsed record is not used; only the current time decides the delay.
     */
    private void scheduleFromActivity(ActivityRecord activityRecord) {
        if(!timerActive) {
            long currentTimeMillis = System.currentTimeMillis();
            long nextMinuteMillis = nextMinuteMillis(currentTimeMillis);
            // Example: at 12:00:42.300 the next minute is 12:01:00.000, giving a 17,700 ms delay.
            long timeFromCurrentToNextMinute = nextMinuteMillis - currentTimeMillis;
            scheduleTimer(timeFromCurrentToNextMinute);
        }
    }

    private void onTimerFired(){
        // Cleared first so the next activity intent can schedule a new timer.
        timerActive = false;
        Intent intent = new Intent(getApplicationContext(), ActivityRecognitionIntentService.class);
        intent.putExtra("ACTIVITY_TIMER_DONE", true);
        startService(intent);
    }

    /**
     * Always strictly later than the input: exactly 12:01:00.000 gives 12:02:00.000, a full 60,000
     * ms.
     */
    private long nextMinuteMillis(long currentTimeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTimeMillis);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MINUTE, 1);
        return cal.getTimeInMillis();
    }

    private void scheduleTimer(long inMillis) {
        timerActive = true;
        if(executor == null){
            // Single-thread pool created on first use and reused for later timers.
            executor = Executors.newScheduledThreadPool(1);
        }
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                onTimerFired();
            }
        }, inMillis, TimeUnit.MILLISECONDS);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timerActive = false;
        if(executor != null){
            // Drops any pending timer, so no timer-done intent is sent after the service is
            // destroyed.
            executor.shutdownNow();
            executor = null;
        }
    }
}
