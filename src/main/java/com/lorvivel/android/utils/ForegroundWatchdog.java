/*
 * Tracks whether the app has a resumed activity, using activity lifecycle callbacks on a single
 * instance registered with the Application. A pause schedules a check 500 ms later and a resume
 * cancels it, so moving between activities does not count as going to the background. On each
 * change it reports the opt-in state through EngagementReporter and notifies the listeners. Going
 * to the foreground also starts syncs when that report returns 0.
 */
package com.lorvivel.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.api.EngagementReporter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundWatchdog implements Application.ActivityLifecycleCallbacks {
    private static ForegroundWatchdog instance;
    private Handler handler;
    /**
     * inForeground starts false and paused starts true, so the first resume is treated as coming
     * from the background.
     */
    private boolean inForeground = false;
    /**
     * CopyOnWriteArrayList lets the loops below iterate even while the list is changed.
     */
    private List<ForegroundListener> listeners;
    private boolean paused = true;
    /**
     * The pending background check from the latest pause. At most one is scheduled, because each
     * pause and each resume removes the previous one.
     */
    private Runnable backgroundCheckTask;

    public static interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Creates and registers the instance on first use. This needs the context's application
     * context to be an Application; otherwise it throws IllegalStateException. It is synchronized
     * so that two first calls cannot create two instances.
     */
    public static synchronized ForegroundWatchdog getInstance(Context context) throws IllegalStateException {
        if (instance == null) {
            context = context.getApplicationContext();
            if (context instanceof Application) {
                return initialize((Application) context);
            }
            throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
        }

        return instance;
    }


    private static ForegroundWatchdog initialize(Application application) {
        if (instance == null) {
            instance = new ForegroundWatchdog();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }



    private ForegroundWatchdog() {
        // new Handler() binds to the Looper of the thread that builds the instance, so the delayed
        // background checks run on that thread.
        handler = new Handler();
        listeners = new CopyOnWriteArrayList<ForegroundListener>();
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityPaused(final Activity activity) {
        paused = true;

        if (backgroundCheckTask != null) {
            handler.removeCallbacks(backgroundCheckTask);
        }

        // Treat the app as backgrounded only if no activity resumes within the delay
        backgroundCheckTask = new Runnable() {
            // Example: activity A pauses and B resumes 100 ms later. The resume removes this task
            // before it fires, so no background change is reported. The task switches state only
            // if the app was in the foreground and nothing has resumed since.
            public void run() {
                if (inForeground && paused) {
                    inForeground = false;

                    EngagementReporter.reportOptIn(activity.getApplicationContext(), inForeground);
                    for (ForegroundListener listener : listeners) {
                        try {
                            // A listener that throws is logged and does not stop the remaining
                            // listeners.
                            listener.onBackground();
                        } catch (Exception e) {
                            Logger.logException(activity.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT,
                                    "ForegroundWatchdog", "onActivityPaused()", e);
                        }
                    }
                }
            }
        };
        handler.postDelayed(backgroundCheckTask, 500);
    }

    public void onActivityResumed(Activity activity) {
        paused = false;

        // Read before inForeground is set, so only a change from background to foreground triggers
        // the work below.
        boolean wasBackground = !inForeground;

        inForeground = true;



        if (backgroundCheckTask != null) {
            handler.removeCallbacks(backgroundCheckTask);
        }

        if (wasBackground) {
            final Context appContext = activity.getApplicationContext();
            int optInResult = EngagementReporter.reportOptIn(appContext, inForeground);
            // The sync of channels, general commands and engagements, and the NetworkUtils sync,
            // run only when reportOptIn returns 0. Listeners are notified whatever it returns.
            if (optInResult == 0) {
                SyncManager.getInstance().sync(appContext, true, SyncSource.AppGoesToTheForeground,
                        new SyncType[]{SyncType.CHANNELS, SyncType.GENERAL_COMMANDS, SyncType.ENGAGEMENTS});
                NetworkUtils.triggerSync(appContext, SyncSource.AppGoesToTheForeground);
            }
            for (ForegroundListener listener : listeners) {
                try {
                    listener.onForeground();
                } catch (Exception e) {
                    Logger.logException(activity.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT,
                            "ForegroundWatchdog", "onActivityResumed()", e);
                }
            }
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }
}
