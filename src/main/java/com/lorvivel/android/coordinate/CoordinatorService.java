/*
 * Moves the switching of data collection onto a JobIntentService background thread.
 * startCoordination and stopCoordination each build an intent for this service, set the boolean
 * flag to true or false, and hand it to enqueue. Later, onHandleWork reads the flag and calls the
 * matching LorvivelManager2 method.
 */
package com.lorvivel.android.coordinate;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.api.LorvivelManager2;

/**
 * Turns data collection on or off. The work item carries a boolean "com.lorvivel.COORDINATION_ACTION"
 * extra.
 */
public class CoordinatorService extends JobIntentService {

    private final static Object lock = new Object();

    public static void startCoordination(Context context) {
        Intent intent = new Intent(context, CoordinatorService.class);
        intent.putExtra("com.lorvivel.COORDINATION_ACTION", true);
        enqueue(context, intent);
    }

    public static void stopCoordination(Context context) {
        Intent intent = new Intent(context, CoordinatorService.class);
        intent.putExtra("com.lorvivel.COORDINATION_ACTION", false);
        enqueue(context, intent);
    }



    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void enqueue(Context context, Intent work) {
        // JobIntentService needs the same job id for every enqueue of a given service class, so
        // this constant must stay fixed.
        JobIntentService.enqueueWork(context, CoordinatorService.class, 802160647, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Naming the worker thread makes this work easy to pick out in thread dumps.
        Thread.currentThread().setName("CoordinatorServiceThread");

        // An intent without the flag is dropped silently. Because of this check, the default of
        // true on the next line is never used.
        if (intent.hasExtra("com.lorvivel.COORDINATION_ACTION")) {
            boolean startCoordinating = intent.getBooleanExtra("com.lorvivel.COORDINATION_ACTION", true);

            Logger.log(CoordinatorService.this, Logger.Level.DEBUG, Logger.Category.SERVICE,
                    Logger.Type.DEFAULT, this.getClass().getSimpleName(), "onStartCommand()",
                    "Coordinator start [" + startCoordinating + "]");

            // An exception from the manager is printed and swallowed. The work item still
            // finishes, and nothing retries the start or stop.
            try {
                if (startCoordinating) {
                    LorvivelManager2.getInstance().activateDataCollection(this);
                } else {
                    LorvivelManager2.getInstance().deactivateDataCollection(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
