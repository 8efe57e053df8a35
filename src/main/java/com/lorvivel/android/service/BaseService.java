package com.lorvivel.android.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.api.LorvivelManager2;

import static com.lorvivel.android.utils.Logger.Category.SERVICE;
import static com.lorvivel.android.utils.Logger.Level.DEBUG;
import static com.lorvivel.android.utils.Logger.Type.DEFAULT;

/**
 * Base service for the SDK's services.
 */

public class BaseService extends Service {

    JobParameters jobParameters = null;
    boolean useJobScheduler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private Looper looper;
    protected Logger logger;
    protected ServiceHandler serviceHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        logger = Logger.getInstance(getApplicationContext());

        logger.log(DEBUG, SERVICE, DEFAULT, getClass().getSimpleName(), "onCreate()", null);

        HandlerThread thread = new HandlerThread("BaseService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        logger.log(DEBUG, SERVICE, DEFAULT, getClass().getSimpleName(), "onDestroy()", null);

        if (jobParameters != null) {
            finishJob(false);
        }

        looper.quit();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        logger.log(DEBUG, SERVICE, DEFAULT, getClass().getSimpleName(), "onStartCommand()", "intent = " + intent);

        if (useJobScheduler && intent != null) {
            jobParameters = intent.getParcelableExtra("job_parameters");
        }

        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);

        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void handleIntent(Intent intent) {
    }

    protected void finishJob(boolean needsRescheduling) {
        LorvivelManager2.getInstance().getJobHelper().finishJob(jobParameters, needsRescheduling);
        jobParameters = null;
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleIntent((Intent) msg.obj);
        }
    }

}
