/*
 * Runs a push-based anonymous authentication. startPushAuthentication resets the counters and
 * state, listens for a local completion broadcast, schedules retries through JobScheduler on API
 * 21+ or an alarm scheduler below it, and sends a first token request to the API server. When the
 * push reply arrives, parseAuthPush decodes it, stores the tokens and triggers a refresh.
 * Completion or failure cancels pending retries, broadcasts the outcome and moves the state. Every
 * state change goes through onStateChanged, which passes the state to the listener on the main
 * thread. One shared instance keeps the attempt count, start time, request code and registered
 * receivers between these calls.
 */
package com.lorvivel.android.authentication;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Base64;

import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.api.ApiRequestContext;
import com.lorvivel.api.AuthResultCallback;
import com.lorvivel.api.SilentTokensData;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.ServerConfig;
import com.lorvivel.api.LorvivelManager2;
import com.lorvivel.api.SilentTokensRequest;
import com.lorvivel.api.VolleyManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateManager implements AnonymousAuthenticationStateListener {

    /**
     * Created on the first getInstance call and returned unchanged afterwards, so every caller
     * shares the same counters, state and receivers.
     */
    private static AuthenticateManager instance;
    /**
     * Replaced by each sendPushRequest. Cancelling goes through the request tag, not this
     * reference.
     */
    private SilentTokensRequest pushRequest;

    private String appId;
    /**
     * Set by startPushAuthentication and reused as the request body, the job extras and the alarm
     * retry argument, so later retries resend the same code.
     */
    private String requestCode;

    /**
     * Set in parseAuthPush. unregisterEventReceiver does nothing while it is null.
     */
    private Context receiverContext;
    /**
     * The context that registered retryReceiver before Lollipop. cancelPushRequest clears it so
     * the receiver is unregistered only once.
     */
    private Context alarmContext;

    private PushRequestAlarmScheduler alarmScheduler;

    private JobScheduler jobScheduler;

    // Timing
    private long startTime;
    /**
     * Incremented by every sendPushRequest and reset to zero by startPushAuthentication. Together
     * with startTime it decides isExpired.
     */
    private int attemptCount;

    // State & Listener
    private AuthenticationState state = AuthenticationState.NotAuthenticated;
    private AnonymousAuthenticationStateListener stateListener;
    /**
     * Bound to the main looper, so the listener is always called on the main thread, whatever
     * thread changed the state.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reads state when it runs, not when it is posted. If several changes are posted before it
     * runs, each run reports the latest state.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (stateListener != null) {
                stateListener.onStateChanged(state);
            }
        }
    };

    // Retry intent filter and receiver
    private PushRequestReceiver retryReceiver;
    private IntentFilter retryFilter;

    /**
     * Finishes authentication when the event-definition-done action arrives. The action name is
     * matched without regard to case.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE")) {
                authenticationCompleted(context);
            }
        }
    };

    private AuthenticateManager() {
    }

    public static AuthenticateManager getInstance() {
        if (instance == null) {
            instance = new AuthenticateManager();
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setStateListener(AnonymousAuthenticationStateListener listener) {
        stateListener = listener;
    }

    public void removeStateListener() {
        stateListener = null;
    }

    public AuthenticationState getState() {
        return state;
    }

    @Override
    public synchronized void onStateChanged(AuthenticationState newState) {
        state = newState;
        handler.postAtFrontOfQueue(notifyRunnable);
    }

    /**
     * Start all the authentication services
     *
     * @param context
     * @param requestCode
     */
    public void startPushAuthentication(final Context context, String requestCode) {
        // The application context is used for every call and every stored context field.
        final Context applicationContext = context.getApplicationContext();

        Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                Logger.Type.DEFAULT, "AuthenticateManager", "startPushAuthentication()", "");

        // A run still waiting for its token has its queued request and scheduled retries cancelled
        // before the counters are reset.
        if (state.equals(AuthenticationState.AccessTokenRequested)) {
            cancelPushRequest(applicationContext);
        }

        this.requestCode = requestCode;
        // Restarts the expiry window, so the 10-attempt and 8-hour limits count from this call.
        attemptCount = 0;
        startTime = System.currentTimeMillis();

        onStateChanged(AuthenticationState.NotAuthenticated);

        IntentFilter filter = new IntentFilter("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
        // The action comes from this app's own commands.
        LorvivelUtils.registerAppReceiver(applicationContext, eventReceiver, filter);

        // The retry is scheduled before the first send, so a retry is already pending if this
        // immediate request brings no push.
        schedulePushRequest(applicationContext);
        // This callback only logs. State changes come from sendPushRequest itself and from the
        // later push or broadcast.
        sendPushRequest(applicationContext, this.requestCode, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData result, Object extra) {
                Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                        Logger.Type.CALLBACK, "AuthenticateManager", "sendPushRequest()", "Success");
            }

            @Override
            public void onResultError(String errorMsg, Object extra) {
                Logger.log(applicationContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                        Logger.Type.CALLBACK, "AuthenticateManager", "sendPushRequest()", "Failed: " + errorMsg);
            }
        });
    }

    /**
     * Sends the request that will bring the push offering the authentication
     *
     * @param context
     * @param requestCode
     * @param resultCallback
     */
    public void sendPushRequest(Context context, String requestCode, AuthResultCallback resultCallback) {
        // Counted before any check. After a start, the first send makes it 1 and the eleventh
        // makes it 11, which exceeds 10, so the eleventh call fails authentication instead of
        // sending.
        attemptCount++;

        Context applicationContext = context.getApplicationContext();
        // A completed or failed run stops its retries here rather than sending again.
        if (isFinished()) {    // We are either authenticated or failed authentication
            if (resultCallback != null) {
                resultCallback.onResultError("Authentication completed", null);
            }
            Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                    Logger.Type.DEFAULT, "AuthenticateManager", "sendPushRequest()", "already authenticated");
            cancelPushRequest(applicationContext);
            return;
        }

        // Expiry takes the failure path, which broadcasts the failure and sets
        // FailedReceivingAccessToken.
        if (isExpired()) {
            if (resultCallback != null) {
                resultCallback.onResultError("Authentication expired", null);
            }
            authenticationFailed(context.getApplicationContext());
            return;
        }

        if (applicationContext != null) {

            SilentTokensData body = new SilentTokensData(requestCode);
            ApiRequestContext apiContext = new ApiRequestContext(applicationContext, ServerConfig.getApiServer(context), 1, resultCallback);
            pushRequest = new SilentTokensRequest(apiContext, body);
            // The tag lets cancelPushRequest remove this request from the queue with cancelAll.
            pushRequest.sendWithParam("pushRequestTag");
        }

        // Set even when no request was built, so parseAuthPush will accept a push afterwards.
        onStateChanged(AuthenticationState.AccessTokenRequested);
    }

    /**
     * Parse the data coming from the push notification
     *
     * @param context
     * @param pushData
     */
    public void parseAuthPush(final Context context, String pushData) {
        // Pushes are only accepted while a token is awaited. Pushes arriving before a start or
        // after completion or failure are logged and ignored.
        if (!state.equals(AuthenticationState.AccessTokenRequested)) {
            Logger.log(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT,
                    "AuthenticateManager", "parseAuthPush", "Not AccessTokenRequested state, wouldn't continue the auth");
            return;
        }

        Context applicationContext = context.getApplicationContext();
        // Payloads that are empty or six characters or fewer are dropped with an error log and no
        // state change.
        if (TextUtils.isEmpty(pushData) || pushData.length() <= 6) {
            Logger.log(applicationContext, Logger.Level.ERROR,
                    Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT,
                    "AuthenticateManager", "parseAuthPush()", "Invalid content: " + pushData);
            return;
        }

        try {
            // Recorded here so unregisterEventReceiver has a context to unregister from once the
            // run finishes.
            receiverContext = applicationContext;
            // Get the content
            JSONObject jsonObject = new JSONObject(pushData);
            String content = jsonObject.optString("content");

            // Extract the important data (remove first and last 3 characters)
            String reversedData = content.substring(3, content.length() - 3);

            // Reverse the string
            StringBuilder reversedContentBuilder = new StringBuilder(reversedData);
            reversedContentBuilder.reverse();

            // Decode using base64
            byte[] decoded = Base64.decode(reversedContentBuilder.toString(), 0);
            String UTFString = new String(decoded, "UTF-8");
            JSONObject tokenJson = new JSONObject(UTFString);

            // getString throws JSONException when a key is missing, so either both tokens are
            // stored or neither is.
            String accessToken = tokenJson.getString("token");
            String sdkToken = tokenJson.getString("sdkToken");

            SdkPreferences.getInstance(applicationContext).setAccessToken(sdkToken);
            // The access token is stored under appId as its key, so setAppId must be called before
            // a push is parsed.
            SdkPreferences.getInstance(applicationContext).putString(appId, accessToken);
            LorvivelManager2.getInstance().resetAndRefresh(applicationContext, appId);

        } catch (JSONException ex) {
            Logger.logException(applicationContext, Logger.Level.ERROR,
                    Logger.Category.AUTHENTICATION, "AuthenticateManager", "parseAuthPush()", ex);
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.logException(applicationContext, Logger.Level.ERROR,
                    Logger.Category.AUTHENTICATION, "AuthenticateManager", "parseAuthPush()", e);
            e.printStackTrace();
        }
    }

    /**
     * Schedule a retry push request
     *
     * @param context
     */
    public void schedulePushRequest(Context context) {
        // JobScheduler exists from API 21. Older devices fall back to the alarm scheduler and a
        // dynamically registered receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJobRequest(context);
        } else {
            scheduleAlarmRequest(context);
        }
    }

    /**
     * Can be called when nothing is scheduled: the job branch checks for a missing scheduler and
     * the alarm branch checks both of its fields.
     */
    public void cancelPushRequest(Context context) {
        Context applicationContext = context.getApplicationContext();

        VolleyManager.getInstance(applicationContext).getRequestQueue().cancelAll("pushRequestTag");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (jobScheduler != null) {
                // Must be the same job id that scheduleJobRequest uses, or the pending retry job
                // survives.
                jobScheduler.cancel(802160651);
                Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                        Logger.Type.DEFAULT, "AuthenticateManager",
                        "cancelPushRequest() cancel job service", null);
            } else {
                Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                        Logger.Type.DEFAULT, "AuthenticateManager",
                        "cancelPushRequest() JobScheduler is null", null);
            }

        } else {
            if (alarmContext != null) {
                alarmContext.unregisterReceiver(retryReceiver);
                alarmContext = null;
            }
            if (alarmScheduler != null) {
                alarmScheduler.cancel();
                // Cleared so the next scheduleAlarmRequest creates a new scheduler and registers a
                // new receiver.
                alarmScheduler = null;
            }

            Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                    Logger.Type.DEFAULT, "AuthenticateManager",
                    "cancelPushRequest() cancel push request alarm", null);
        }
    }

    /**
     * Schedule request using Alarm Service
     *
     * @param context
     */
    public void scheduleAlarmRequest(Context context) {

        Context applicationContext = context.getApplicationContext();
        // The receiver is registered only when the scheduler is created, so repeated scheduling
        // reuses one registration.
        if (alarmScheduler == null) {
            alarmScheduler = new PushRequestAlarmScheduler(applicationContext);

            retryReceiver = new PushRequestReceiver();
            retryFilter = new IntentFilter("action.alarm.retry_push_request");
            applicationContext.registerReceiver(retryReceiver, retryFilter);
        }

        alarmContext = applicationContext;
        alarmScheduler.scheduleRetry(applicationContext, requestCode);

        Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                Logger.Type.DEFAULT, "AuthenticateManager", "schedulePushRequest()", null);
    }

    /**
     * Schedule request using Job Service
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleJobRequest(Context context) {

        Context applicationContext = context.getApplicationContext();
        jobScheduler = (JobScheduler) applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName serviceName = new ComponentName(applicationContext, PushRequestJobService.class);
        // A fixed job id means scheduling again replaces the pending job instead of adding a
        // second one.
        JobInfo.Builder builder = new JobInfo.Builder(802160651, serviceName);

        PersistableBundle extras = new PersistableBundle();
        extras.putString("REQUEST_TAG", "pushRequestTag");
        extras.putString("REQUEST_CODE", requestCode);
        builder.setExtras(extras);

        // 180000 ms is three minutes. It is both the minimum delay and the initial backoff, and
        // exponential backoff doubles it on each reschedule (3, 6, 12 minutes), up to the
        // platform's cap.
        long delay = 180000L;
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setMinimumLatency(delay);
        builder.setBackoffCriteria(delay, JobInfo.BACKOFF_POLICY_EXPONENTIAL);

        jobScheduler.schedule(builder.build());

        Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                Logger.Type.DEFAULT, "AuthenticateManager", "schedulePushRequestJob()", null);
    }

    /**
     * Notify system about authentication completion
     *
     * @param context
     */
    public void authenticationCompleted(Context context) {

        Context applicationContext = context.getApplicationContext();

        // Stop sending push requests
        cancelPushRequest(applicationContext);

        // The explicit component means only LorvivelReceiver in this app receives the success
        // broadcast.
        Intent intent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
        intent.setComponent(new ComponentName(applicationContext, LorvivelReceiver.class));
        applicationContext.sendBroadcast(intent);

        SdkPreferences.getInstance(applicationContext).setLoginTime(System.currentTimeMillis());

        // Once this state is set, sendPushRequest and authenticationFailed treat the run as
        // finished.
        onStateChanged(AuthenticationState.AuthenticatedAnonymously);

        unregisterEventReceiver();
        Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                Logger.Type.DEFAULT, "AuthenticateManager", "authenticationCompleted()", null);
    }

    /**
     * Notify system about authentication failure
     *
     * @param context
     */
    public void authenticationFailed(Context context) {

        Context applicationContext = context.getApplicationContext();

        // Stop sending push requests
        cancelPushRequest(applicationContext);

        // The receiver is unregistered before the finished check, so the early return below still
        // releases it.
        unregisterEventReceiver();
        // An already finished run sends no failure broadcast and keeps its authenticated or failed
        // state.
        if (isFinished()) {
            Logger.log(applicationContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                    Logger.Type.DEFAULT, "AuthenticateManager", "authenticationFailed()", "already authenticated");
            return;
        }

        Logger.log(applicationContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                Logger.Type.DEFAULT, "AuthenticateManager", "authenticationFailed()", null);

        // Unlike the success intent, this broadcast names no component.
        Intent intent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_FAILED");
        applicationContext.sendBroadcast(intent);

        onStateChanged(AuthenticationState.FailedReceivingAccessToken);
    }

    private boolean isAuthenticated() {
        return AuthenticationState.AuthenticatedAnonymously.equals(state) || AuthenticationState.Authenticated.equals(state);
    }

    private boolean isFinished() {
        return isAuthenticated() || AuthenticationState.FailedReceivingAccessToken.equals(state);
    }

    // Expired after more than 10 attempts or more than 8 hours since the start
    private boolean isExpired() {
        // Strictly more than 10, so ten sends are allowed and the eleventh counts as expired.
        boolean reachedMaxAttempts = attemptCount > 10;
        boolean reachedMaxTime = (System.currentTimeMillis() - startTime) > 28800000L;

        // The non-short-circuit operator evaluates both sides. Neither has side effects, so the
        // result equals ||.
        return reachedMaxAttempts | reachedMaxTime;
    }

    /**
     * True only while the run is neither expired nor finished. Before any start, startTime is 0,
     * so the elapsed time exceeds eight hours and this returns false.
     */
    public boolean canAuthenticate() {
        return !(isExpired() | isFinished());
    }

    private void unregisterEventReceiver() {
        // The null check on receiverContext makes a second call harmless, because the context is
        // cleared after the first unregister.
        if (receiverContext != null && eventReceiver != null) {
            receiverContext.unregisterReceiver(eventReceiver);
            receiverContext = null;
        }
    }

    /**
     * Only the state is reset. The counters, receivers and any scheduled retries stay as they
     * were.
     */
    public void reset() {
        onStateChanged(AuthenticationState.NotAuthenticated);
    }
}
