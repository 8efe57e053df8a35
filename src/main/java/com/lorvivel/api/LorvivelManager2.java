/*
 * Coordinates the SDK's background work from a shared instance. initialize opens the database,
 * keeps the SyncConfig and wraps the default crash handler. Once an access token is stored,
 * activateDataCollection starts device services and schedules periodic sync and scan tasks
 * (JobScheduler on Lollipop and later, AlarmManager before it); deactivateDataCollection cancels
 * them by the same ids and pending intents. logout clears preferences, requests, location state
 * and the database, then recreates the database. refreshAfterLogin and resetAndRefresh queue the
 * commands that follow a login.
 */
package com.lorvivel.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.DeadObjectException;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.geofence.LorvivelFenceManager;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.receiver.DeviceStateMonitorReceiver;
import com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.receiver.ScanRequestReceiver;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.DataSyncJobService;
import com.lorvivel.android.service.DeviceIdleService;
import com.lorvivel.android.service.DeviceStateMonitorService;
import com.lorvivel.android.service.InternetConnectivityService;
import com.lorvivel.android.service.JobServiceManager;
import com.lorvivel.android.service.RunningModeService;
import com.lorvivel.android.service.ScanJobService;
import com.lorvivel.android.service.SyncJobService;
import com.lorvivel.android.service.SyncRawDataService;
import com.lorvivel.android.service.SyncSecondaryCollectionsIntentService;
import com.lorvivel.android.service.VisibleAccessPointsService;
import com.lorvivel.android.service.stepdetection.StepCounterHelper;
import com.lorvivel.android.utils.GcmRegistrar;
import com.lorvivel.android.utils.GoogleApiClientWrapper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.gms.ActivityRecognitionHelper;
import com.lorvivel.gms.GmsState;
import com.lorvivel.gms.LocationHelper;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class LorvivelManager2 {

    /**
     * Holds a default SyncConfig until initialize replaces it with the one passed in.
     */
    protected SyncConfig config = new SyncConfig();
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static LorvivelManager2 instance;
    /**
     * Created only on Lollipop and later, so getJobHelper returns null on older releases.
     */
    private JobServiceManager jobHelper;

    public static LorvivelManager2 getInstance() {
        if (instance == null)
            instance = new LorvivelManager2();
        return instance;
    }

    public LorvivelManager2() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            jobHelper = new JobServiceManager();
        }
    }

    public void initDatabase(final Context context) {
        DatabaseHandler.getInstance(context);
    }

    /**
     * The database is opened before the config is stored and the crash handler is installed.
     */
    public void initialize(final Context context , SyncConfig config) {
        this.initDatabase(context);
        this.config = config;
        Log.i(getClass().getSimpleName(), "Corvo initializing");
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The new handler logs each uncaught exception and then forwards it to the handler
        // installed before, so the platform's normal crash handling still runs.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                Logger.logException(context.getApplicationContext(),
                        Logger.Level.WARNING,
                        Logger.Category.DEFAULT,
                        getClass().getSimpleName(),
                        "init()",
                        exception);

                if (defaultHandler != null)
                    defaultHandler.uncaughtException(thread, exception);
            }
        });
    }
    public SyncConfig getConfig() {
        return config;
    }

    /**
     * Returns the application label, or an empty string when context is null or the label lookup
     * throws.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        } else {
            try {
                ApplicationInfo appInfo = context.getApplicationInfo();
                return appInfo.loadLabel(context.getPackageManager()).toString();
            } catch (Exception exception) {
                exception.printStackTrace();
                return "";
            }
        }
    }
    /**
     * Starts the {@link CoordinatorService}.
     *
     * @param context the caller context {@link android.content.Context}
     */
    public void startCoordinator(Context context) {
        CoordinatorService.startCoordination(context);
    }

    public void stopCoordinator(Context context) {
        CoordinatorService.stopCoordination(context);
    }

    /**
     * Starts the data collection services and schedules the periodic tasks when an access token is present.
     */
    public void activateDataCollection(Context context) throws DeadObjectException, SecurityException {
        // Without a stored access token the whole method does nothing.
        if(SdkPreferences.getInstance(context).getAccessToken()!=null){
            // Apps targeting API 26 on Android 8 or later are restricted from starting background
            // services, so these three services are only started outside that case.
            if(!NetworkUtils.isOreoAndTargetsApi26(context)){
                context.startService(getInternetConnectivityIntent(context));
                context.startService(getDeviceStateMonitorIntent(context));
                context.startService(getDeviceIdleIntent(context));
            }

            // Raw data sync runs every 1,500,000 ms (25 minutes): as a DataSyncJobService job on
            // Lollipop and later, or through the pending intent on an alarm before that.
            // deactivateDataCollection cancels it with the same id and pending intent.
            scheduleTask(context, 802160642, 1500000L, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? DataSyncJobService.class : null, JobInfo.NETWORK_TYPE_NONE, getSyncRawDataPendingIntent(context));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // Scan jobs run every 900,000 ms (15 minutes, the smallest period JobScheduler
                // accepts on recent releases) and sync jobs every 3,600,000 ms (one hour).
                scheduleTask(context, 802160641, 900000L, ScanJobService.class, JobInfo.NETWORK_TYPE_NONE, null);
                scheduleTask(context, 802160645, 3600000L, SyncJobService.class, JobInfo.NETWORK_TYPE_NONE, null);
            }else {
                // Before Lollipop the task id -1 is ignored: each alarm is identified by its
                // pending intent alone, so cancelling it needs the same intent rebuilt.
                scheduleTask(context, -1, Consts.intervalNormal, null, JobInfo.NETWORK_TYPE_NONE, getVapScanPendingIntent(context));

                // BLE scans are scheduled only on devices that support Bluetooth LE, and
                // deactivation checks the same condition before cancelling.
                if (NetworkUtils.isBluetoothLeSupported(context)) {
                    scheduleTask(context, -1, 900000L, null, JobInfo.NETWORK_TYPE_NONE, getBleScanPendingIntent(context));
                }

                scheduleTask(context, -1, 3600000L, null, JobInfo.NETWORK_TYPE_NONE, getSyncSecondaryPendingIntent(context));
            }

            startBackgroundServices(context);

            // The notification is updated with the stored runner flag once collection has started.
            RunningModeService.updateNotification(context, SdkPreferences.getInstance(context).isRunner());
        }
    }

    /**
     * Activity tracking is stopped while collection is active. deactivateDataCollection() and
     * logout() start it again.
     */
    public void startBackgroundServices(final Context context) {
        LocationHelper.requestLocationUpdates(context.getApplicationContext(), new int[]{0, 2});
        ActivityRecognitionHelper.stopActivityTracking(context.getApplicationContext());
        StepCounterHelper.registerStepCounter(context.getApplicationContext());
    }

    /**
     * Undoes activateDataCollection. It stops the three services under the same API 26 condition,
     * cancels jobs and alarms, restarts activity tracking and updates the notification with false.
     * It runs whether or not an access token is stored.
     */
    public void deactivateDataCollection(Context context){
        if(!NetworkUtils.isOreoAndTargetsApi26(context)){
            context.stopService(getInternetConnectivityIntent(context));
            context.stopService(getDeviceStateMonitorIntent(context));
            context.stopService(getDeviceIdleIntent(context));
        }

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            JobScheduler mJobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(mJobScheduler != null){
                // Every public field of Consts.Holder is read as a job id, so an id added there is
                // cancelled here with no change to this loop.
                Class<Consts.Holder> c = Consts.Holder.class;
                for (Field field : c.getFields()) {
                    try {
                        int jobId = field.getInt(field);
                        // the permissions check job keeps running
                        if(jobId != 802160647)
                            mJobScheduler.cancel(jobId);
                    } catch (IllegalAccessException e) {
                        Logger.getInstance(context.getApplicationContext()).logException(Logger.Level.ERROR, Logger.Category.AUTHENTICATION, "Corvo", "deactivateDataCollectionFromCoordinator()", e);
                    }
                }
            }
        }

        // Cancels the raw data sync by the same id and pending intent used to schedule it.
        cancelTask(context, 802160642, getSyncRawDataPendingIntent(context));
        ActivityRecognitionHelper.startActivityTracking(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelTask(context, 802160641, null);
            cancelTask(context, 802160645, null);
        } else {
            if (NetworkUtils.isBluetoothLeSupported(context)){
                cancelTask(context, -1, getBleScanPendingIntent(context));
            }
            cancelTask(context, -1, getVapScanPendingIntent(context));
            cancelTask(context, -1, getSyncSecondaryPendingIntent(context));
        }
        // Passes false where activation passes the stored runner flag.
        RunningModeService.updateNotification(context, false);
    }

    public Intent getDeviceStateMonitorIntent(Context context) {
        return new Intent(context, DeviceStateMonitorService.class);
    }


    public Intent getDeviceIdleIntent(Context context) {
        return new Intent(context, DeviceIdleService.class);
    }

    public Intent getInternetConnectivityIntent(Context context){
        return new Intent(context, InternetConnectivityService.class);
    }

    public Intent getVisibleAccessPointsIntent(Context context){
        return new Intent(context, VisibleAccessPointsService.class);
    }


    /**
     * Each PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT. The intents differ by
     * component or action, so each getter yields its own PendingIntent. Calling a getter again
     * yields an equal one, which is what cancelTask needs to cancel it.
     */
    private PendingIntent getSyncSecondaryPendingIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, SyncSecondaryCollectionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getSyncRawDataPendingIntent(Context context) {
        return PendingIntent.getService(context,0,new Intent(context, SyncRawDataService.class),PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getBleScanPendingIntent(Context context) {
        // The explicit class addresses ScanRequestReceiver directly; the action keeps this
        // PendingIntent distinct from the VAP scan one, which targets the same receiver.
        Intent bleIntent = new Intent("com.lorvivel.android.ACTION_SCAN_BLE");
        bleIntent.setClass(context, ScanRequestReceiver.class);
        return PendingIntent.getBroadcast(context, 0, bleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getVapScanPendingIntent(Context context) {
        Intent vapIntent = new Intent("com.lorvivel.android.ACTION_SCAN_VAP");
        vapIntent.setClass(context.getApplicationContext(), ScanRequestReceiver.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, vapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Schedules one periodic task. On Lollipop and later this is a JobScheduler job with taskId
     * running jobService, which must then be non-null. Earlier releases get a repeating RTC_WAKEUP
     * alarm firing pendingIntent, with taskId and jobService unused. A null pendingIntent before
     * Lollipop schedules nothing.
     */
    public void scheduleTask(Context context, int taskId, long taskInterval, Class<?> jobService , int networkType,PendingIntent pendingIntent){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler mJobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(mJobScheduler != null){
                // Cancelling the id first leaves a single job per id when activation runs again.
                mJobScheduler.cancel(taskId);
                JobInfo.Builder builder = new JobInfo.Builder(taskId, new ComponentName(context,jobService ));
                builder.setRequiredNetworkType(networkType);
                builder.setPeriodic(taskInterval);

                mJobScheduler.schedule(builder.build());
            }else {
                Logger.log(context.getApplicationContext(),
                        Logger.Level.ERROR,
                        Logger.Category.DEFAULT,
                        Logger.Type.DEFAULT, "Corvo",
                        "activateScheduleTask()","JobScheduler is Null");
            }
        } else if(pendingIntent != null) {
            try {
                AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // The first alarm fires right away, then every taskInterval milliseconds; failures
                // are logged, not thrown.
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), taskInterval, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(context.getApplicationContext(),
                        Logger.Level.WARNING,
                        Logger.Category.DEFAULT,
                        "Corvo",
                        "activateScheduleTask()",
                        e);
            }
        }
    }

    /**
     * Mirrors scheduleTask: jobs are cancelled by id and alarms by an equal pending intent, which
     * is also cancelled so it can no longer be sent.
     */
    public void cancelTask(Context context, int taskId, PendingIntent pendingIntent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(taskId);
        } else if(pendingIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Tears down the signed-in state in order: preferences, receivers, network requests and cache,
     * coordinator, push registration data, location, fences, Google API clients, and finally the
     * database. The last call recreates the database empty, so later DatabaseHandler use still
     * finds one.
     */
    public void logout(Context context) {
        Logger.log(context.getApplicationContext(),
                Logger.Level.DEBUG,
                Logger.Category.AUTHENTICATION,
                Logger.Type.DEFAULT, "Corvo",
                "logout()", null);

        SdkPreferences.getInstance(context).resetPreferences();

        setReceiversEnabled(context, false);

        final VolleyManager volleyManager = VolleyManager.getInstance(context);
        volleyManager.cancelAllRequests();

        stopCoordinator(context);

        volleyManager.getRequestQueue().getCache().clear();

        final GcmRegistrar gcmRegistrar = new GcmRegistrar();
        gcmRegistrar.clearPreferences(context);

        com.lorvivel.android.utils.LocationHelper.getInstance().clearCurrentPlace(context);

        final Intent intent = new Intent("com.lorvivel.android.ACTION_USER_LOGGED_OUT");
        intent.setComponent(new ComponentName(context, LorvivelReceiver.class));
        intent.putExtra("com.lorvivel.android.AUTHORIZED_APP", context.getPackageName());
        // The broadcast is addressed to LorvivelReceiver by component and names this app's package
        // in an extra.
        context.sendBroadcast(intent);

        LorvivelUtils.cancelSyncAlarms(context);
        LocationHelper.cancelLocationUpdates(context);
        GmsState.clear();
        LorvivelFenceManager.removeAllFences(context);
        ActivityRecognitionHelper.startActivityTracking(context);

        final GoogleApiClientWrapper googleApiClientWrapper = GoogleApiClientWrapper.getInstance(context);
        googleApiClientWrapper.disconnectAll();

        DatabaseHandler.getInstance(context).deleteDatabase(context);
        Tracker.getInstance(context.getApplicationContext()).release();

        initDatabase(context);
    }

    /**
     * Queues the post-login refresh: a forced sync, known devices, capabilities for packageName,
     * event definitions, then the data sync command.
     */
    public void refreshAfterLogin(Context context, String packageName) {
        requestSync(context);
        SyncKnownDevicesCommand.start(context);
        SyncCapabilitiesCommand.requestCapabilities(context, packageName);
        SyncEventDefinitionsCommand.start(context);
        sendDataSyncCommand(context);
    }

    private void sendDataSyncCommand(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        // The command code travels in EXTRA_COMMAND; this method sends 51, and requestSync sends 3
        // with EXTRA_FORCE_SYNC set.
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 51);
        CommandService.startCommand(context.getApplicationContext(), intent);
    }

    public void requestSync(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 3);
        intent.putExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", true);
        CommandService.startCommand(context.getApplicationContext(), intent);
    }

    public void ensurePermissions(Context context) {
        if (!LorvivelUtils.isRegistered(context)) {
            return;
        }
    }

    /**
     * Posts the node to the api/nodes/ endpoint and returns the parsed node, or null when anything
     * throws, including a missing or non-object response. The body is {"node": node fields plus
     * node_type, "entity_source": extra}. entity_source is left out when extra is null or empty,
     * and the access token serves as the cache key.
     */
    public Node2 createNodeBlocking(Context context, Node2 node2, String extra) {
        String requestUrl = ServerConfig.getApiServer(context) + "api/nodes/";
        JSONObject params = new JSONObject();

        try {
            JSONObject root = node2.toJson();
            root.put("node_type", NetworkUtils.getNodeTypeName(node2));
            params.put("node", root);
            if (!TextUtils.isEmpty(extra)) {
                params.put("entity_source", extra);
            }

            // Method 1 is Volley's POST, matching the method named in the log line.
            NetworkRequest.Builder builder = new NetworkRequest.Builder(requestUrl, 1);
            builder.setBody(params).setCacheKey(SdkPreferences.getInstance(context).getAccessToken());
            NetworkRequest request = builder.build();
            Response volleyResponse = VolleyManager.getInstance(context).performCachedRequest(request.create(context), false);
            JSONObject response = (JSONObject) volleyResponse.result;
            NodeResponseParser responseObj = new NodeResponseParser();
            responseObj.parse(
                    ((JSONObject) volleyResponse.result).toString(),
                    response.optInt("status_code", 0));
            // The returned node takes its count from the node that was sent.
            if (responseObj.node != null) responseObj.node.count = node2.count;
            String message = String.format("Success: %s : %s : %s", new Object[]{Boolean.valueOf(responseObj.isValid()), "POST", requestUrl});
            Logger.log(context, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.CALLBACK, "Corvo", "createNodeBlocking()", message);
            return responseObj.node;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public void sendSupportEmail(final Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:support@corvo.example"));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service or
        // the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Requests a secondary sync, starts the coordinator and runs the post-login refresh, with the
     * last two going through the shared instance rather than this one.
     */
    public void resetAndRefresh(final Context context, final String packageName) {
        LorvivelUtils.requestSecondarySync(context);
        LorvivelManager2.getInstance().startCoordinator(context);
        LorvivelManager2.getInstance().refreshAfterLogin(context,packageName);
    }

    /**
     * True only when Play services report SUCCESS; any other status or an exception gives false.
     */
    public static boolean isPlayServicesAvailable(final Context context) {
        try {
            GoogleApiAvailability appAvailability = GoogleApiAvailability.getInstance();
            int i = appAvailability.isGooglePlayServicesAvailable(context);
            return i == ConnectionResult.SUCCESS;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public JobServiceManager getJobHelper() {
        return jobHelper;
    }

    /**
     * Enables or disables the four manifest receivers. DONT_KILL_APP keeps the app's process
     * running, and the setting persists until changed again. logout calls this with false.
     */
    public static void setReceiversEnabled(final Context context, final boolean enabled) {
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        final int flag = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        final int dontKillApp = PackageManager.DONT_KILL_APP;

        packageManager.setComponentEnabledSetting(new ComponentName(context, LorvivelReceiver.class), flag, dontKillApp);
        packageManager.setComponentEnabledSetting(new ComponentName(context, DeviceStateMonitorReceiver.class), flag, dontKillApp);
        packageManager.setComponentEnabledSetting(new ComponentName(context, ScanRequestReceiver.class), flag, dontKillApp);
        packageManager.setComponentEnabledSetting(new ComponentName(context, LorvivelGoogleApiClientReceiver.class), flag, dontKillApp);
    }

}
