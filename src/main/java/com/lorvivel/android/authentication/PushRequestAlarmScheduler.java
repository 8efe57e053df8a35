/*
 * Schedules one-shot retry broadcasts with AlarmManager for devices without JobScheduler, and
 * doubles the delay with each scheduled retry. Each scheduleRetry replaces the previous alarm, and
 * cancel resets the backoff.
 */
package com.lorvivel.android.authentication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PushRequestAlarmScheduler {

    private AlarmManager alarmManager;
    private PendingIntent retryPendingIntent;
    private Intent retryIntent;
    /**
     * Number of retries scheduled since construction or the last cancel. It sets the backoff
     * exponent.
     */
    private long failureCount;

    public PushRequestAlarmScheduler(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        failureCount = 0;
    }

    /**
     * Adding a regular set alarm which will fire a broadcast
     * @param context
     * @param requestCode
     */
    public void scheduleRetry(Context context, String requestCode) {
        // Incremented first, so the first retry uses exponent 0.
        failureCount++;

        if (retryPendingIntent != null) {
            alarmManager.cancel(retryPendingIntent);
        }

        retryIntent = new Intent(context, PushRequestReceiver.class);
        retryIntent.setAction("action.alarm.retry_push_request");
        retryIntent.putExtra("REQUEST_CODE", requestCode);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
        // REQUEST_CODE extra.
        retryPendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME, getNextTriggerTime(), retryPendingIntent);
    }

    public void cancel() {
        failureCount = 0;
        if (retryPendingIntent != null) {
            alarmManager.cancel(retryPendingIntent);
        }
    }

    // Exponential backoff starting at 3 minutes
    private long getNextTriggerTime() {
        // Delay is 2^(failureCount−1) × 3 minutes on the elapsed-time clock: counts 1, 2 and 3
        // give 3, 6 and 12 minutes.
        return SystemClock.elapsedRealtime() + ((long) Math.pow(2, failureCount - 1) * 180000L);
    }
}
