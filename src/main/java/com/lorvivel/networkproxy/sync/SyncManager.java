package com.lorvivel.networkproxy.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.service.DataSyncJobService;
import com.lorvivel.android.service.SyncRawDataService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.networkproxy.sync.tasks.SyncRequest;
import com.lorvivel.networkproxy.sync.tasks.SyncTask;
import com.lorvivel.networkproxy.sync.tasks.SyncTaskFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the task SyncTaskFactory makes for each requested type, one worker thread for all of them.
 * A type runs once at a time: a request for a type already running joins that run. A task that
 * completes stores its time under the type's name, which the tasks' interval checks read. A request's
 * callback is told once all of its types have ended.
 */
public class SyncManager implements SyncListener {

    private static SyncManager instance;

    private final SyncTaskFactory factory = new SyncTaskFactory();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<SyncType, SyncTask> runningTasks = new EnumMap<>(SyncType.class);
    /**
     * Requests with a callback, each with the types it still waits for.
     */
    private final Map<SyncRequest, Set<SyncType>> waitingRequests = new LinkedHashMap<>();
    private Context context;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void sync(Context context, boolean forceSync, SyncSource source, SyncType... types) {
        sync(context, source, new SyncRequest(forceSync, types));
    }

    public void requestSync(Context context, boolean forceSync, SyncSource source, SyncType[] types) {
        sync(context, forceSync, source, types);
    }

    public void sync(Context context, SyncSource source, SyncRequest request) {
        Set<SyncType> started = EnumSet.noneOf(SyncType.class);
        synchronized (this) {
            this.context = context.getApplicationContext();
            for (SyncType type : request.getTypes()) {
                if (!runningTasks.containsKey(type) && !start(type, request.isForceSync(), source)) {
                    continue;
                }
                started.add(type);
            }
            if (request.getListener() != null && !started.isEmpty()) {
                waitingRequests.put(request, started);
            }
        }
        Logger.log(context, Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "SyncManager", "sync",
                "Source: " + source + " Requested: " + request.getTypes() + " Running: " + started);
        if (request.getListener() != null && started.isEmpty()) {
            request.getListener().onSyncBundleComplete(request.getUuid());
        }
    }

    /**
     * Returns false when the factory has no task for the type or the task is not due.
     */
    private boolean start(final SyncType type, final boolean forceSync, SyncSource source) {
        final SyncTask task = factory.createTask(context, type, forceSync, source, this);
        if (task == null || !task.shouldSync()) {
            return false;
        }
        runningTasks.put(type, task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Logger.logException(context, Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, "SyncManager", "run", e);
                    onSyncFailed(type, forceSync, e.toString(), -1, true);
                }
            }
        });
        return true;
    }

    @Override
    public void onSyncCompleted(SyncType syncType, boolean isForceSync) {
        SdkPreferences.getInstance(context).putLong(syncType.name(), System.currentTimeMillis());
        finish(syncType);
    }

    @Override
    public void onSyncFailed(SyncType syncType, boolean isForceSync, String description, int errorCode, boolean isAborted) {
        Logger.log(context, Logger.Level.WARNING, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "SyncManager", "onSyncFailed",
                "Type: " + syncType + " Error: " + errorCode + " " + description);
        finish(syncType);
    }

    private void finish(SyncType syncType) {
        List<SyncRequest> done = new ArrayList<>();
        synchronized (this) {
            runningTasks.remove(syncType);
            Iterator<Map.Entry<SyncRequest, Set<SyncType>>> iterator = waitingRequests.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<SyncRequest, Set<SyncType>> entry = iterator.next();
                entry.getValue().remove(syncType);
                if (entry.getValue().isEmpty()) {
                    done.add(entry.getKey());
                    iterator.remove();
                }
            }
        }
        for (SyncRequest request : done) {
            request.getListener().onSyncBundleComplete(request.getUuid());
        }
    }

    /**
     * One delayed run of the data sync job (DataSyncJobService), which syncs these types among
     * others.
     */
    public void scheduleJob(Context context, int jobId, int networkType, long delayMillis, SyncSource source, SyncType[] types) {
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, DataSyncJobService.class));
        builder.setRequiredNetworkType(networkType);
        builder.setMinimumLatency(delayMillis);
        jobScheduler.schedule(builder.build());
        logScheduled(context, "scheduleJob", source, types);
    }

    /**
     * The alarm twin of scheduleJob: one delayed start of SyncRawDataService.
     */
    public void scheduleAlarm(Context context, int requestCode, long delayMillis, SyncSource source, SyncType[] types) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, SyncRawDataService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent);
        logScheduled(context, "scheduleAlarm", source, types);
    }

    private void logScheduled(Context context, String method, SyncSource source, SyncType[] types) {
        Logger.log(context, Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "SyncManager", method,
                "Source: " + source + " Types: " + Arrays.toString(types));
    }
}
