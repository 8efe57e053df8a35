/*
 * Android client that apps call to sign a user in, manage event subscriptions, query devices,
 * places and insights, and register push tokens, with most calls handed to request executors or
 * local tables. getClient creates or reuses a single instance. Its init() records whether the
 * manifest requests fine location, sets up the local manager when the package from
 * SDKUtils.getLorvivelPackage() is absent, and starts the satellite tracker and the watchdog.
 * Authentication first passes validateAuthentication, which sets isAuthInProgress, then may wait
 * for environment routing, and ends in either a silent device registration (anonymous) or an
 * activity paired with a one-shot broadcast receiver (phone); the result callbacks clear the flag.
 * Most other public methods check the logged-in state, record an analytics event named by
 * getMethodName, and then delegate. Binder callback stubs re-post every result to the main looper.
 */
package com.lorvivel.standalonesdk.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lorvivel.android.authentication.BaseAuthenticateCallBack;
import com.lorvivel.android.authentication.AuthenticateManager;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.CapabilitiesTableHandler;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.database.DeviceTableHandler;
import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.database.LabelTable;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.DeviceStateMonitorService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.ForegroundWatchdog;
import com.lorvivel.android.utils.GcmRegistrar;
import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.PickersLauncher;
import com.lorvivel.android.utils.PlaceCreator;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.DeviceStateMonitor;
import com.lorvivel.core.environment.EnvironmentProvider;
import com.lorvivel.core.environment.Environment;
import com.lorvivel.core.environment.RouteCallback;
import com.lorvivel.dashboard.activity.AppAuthenticationActivity;
import com.lorvivel.dashboard.activity.AppAuthenticationLightActivity;
import com.lorvivel.dashboard.activity.EventSimulationActivity;
import com.lorvivel.gms.SatelliteTracker;
import com.lorvivel.networkproxy.data.response.AnonymousRegistrationResponse;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticateCallback;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.resources.data.PickerCallback;
import com.lorvivel.resources.device.Capability;
import com.lorvivel.resources.device.DevicesRequestCallback;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.place.AddPlaceCallback;
import com.lorvivel.resources.place.AddPlaceListener;
import com.lorvivel.resources.place.PlaceNode;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.resources.user.UserPhoneCallbacks;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.AuthenticationRequest;
import com.lorvivel.sdk.object.BaseAuthenticationRequest;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.sdk.object.SubscriptionMethod;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.sdk.service.GetSubscriptionsCallbacks;
import com.lorvivel.sdk.service.SimulateEventCallBack;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.util.Utils;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.standalonesdk.util.Builder;
import com.lorvivel.standalonesdk.util.SDKUtils;
import com.lorvivel.api.DevicesRequestExecutor;
import com.lorvivel.api.GetDailySummaryRequestExecutor;
import com.lorvivel.api.GetPermissionsRequestExecutor;
import com.lorvivel.api.PermissionStatusResolver;
import com.lorvivel.api.GetSituationRequestExecutor;
import com.lorvivel.api.GetSleepProfileRequestExecutor;
import com.lorvivel.api.GetSubscriptionsRequestExecutor;
import com.lorvivel.api.GetUserDetailsRequestExecutor;
import com.lorvivel.api.GetUserPhoneRequestExecutor;
import com.lorvivel.api.RevokePermissionsExecutor;
import com.lorvivel.api.PostEventCommand;
import com.lorvivel.api.SubscriptionRequestExecutor;
import com.lorvivel.api.LorvivelManager2;
import com.lorvivel.api.SyncConfig;
import com.lorvivel.api.DeviceRegistrationBody;
import com.lorvivel.api.SituationQuery;
import com.lorvivel.api.ResultCallback;
import com.lorvivel.api.AuthResultCallback;
import com.lorvivel.api.ApiRequestContext;
import com.lorvivel.api.FeedbackRequest;
import com.lorvivel.api.SilentSyncRequest;
import com.lorvivel.api.AppIdHolder;
import com.lorvivel.api.CapabilitiesRequest2;
import com.lorvivel.api.DeviceNameRequest;
import com.lorvivel.api.ServerConfig;
import com.lorvivel.api.SdkPreferences;
import com.placer.client.Placer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for communicating with the Lorvivel service
 */
public class LorvivelApiClient extends com.lorvivel.sdk.service.LorvivelApiClient {

    /**
     * The single shared instance handed out by getClient and guarded by that synchronized method;
     * instances built through the Builder constructor are separate and never stored here.
     */
    private static LorvivelApiClient sInstance;
    /**
     * Shared authentication state holder taken in init(). It gets the app id and access token
     * after anonymous sign-in, is set to Authenticated when validateAuthentication finds the user
     * already logged in, and is reset by the confirmed forgetMe path.
     */
    private AuthenticateManager mAuthManager;
    /**
     * Set as the last step of validateAuthentication and cleared by the route-failure, empty-token
     * and result callbacks; while it is true, another authenticate call on this instance fails
     * with code 19 instead of starting a second flow.
     */
    private boolean isAuthInProgress;
    /**
     * Stays null when ForegroundWatchdog.getInstance throws IllegalStateException during init(),
     * so any code that reads it has to allow for null.
     */
    private ForegroundWatchdog mFgWatchdog;
    /**
     * start() is called on the object from SatelliteTracker.getInstance every time init() runs,
     * that is, once per constructed client.
     */
    private SatelliteTracker mSatelliteHandler;

    /**
     * The superclass consumes the builder, then init() runs the same startup steps as the
     * singleton path. The new object is not stored in sInstance, so getClient will still create
     * its own instance later.
     */
    public LorvivelApiClient(Builder builder) {
        super(builder);
        init();
    }


    /**
     * Creates a client bound to the application context of the given context
     */
    private LorvivelApiClient(Context context) {
        // Assigned before init() because init() reads mContext directly for its login check;
        // keeping the application context lets the client outlive any activity it was created
        // from.
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * Create and initiate a singleton instance of LorvivelApiClient
     *
     * @param context the context that will be used (it will be casted to application context)
     * @param appUid  set a custom app id
     * @param appSecrete set a custom app secrete
     * @return a singleton instance of LorvivelApiClient
     */
    public synchronized static LorvivelApiClient getClient(Context context, String appUid, String appSecrete) {
        // Every call overwrites context, app uid and secret on the one instance, so the last
        // caller's values win; init() runs only when the instance is first created. Example:
        // getClient(a, "id1", "s1") then getClient(b, "id2", "s2") returns the same object, now
        // carrying "id2" and "s2".
        final Context appCtx = context.getApplicationContext();
        if (sInstance == null) {
            sInstance = new LorvivelApiClient(appCtx);
        }
        sInstance.mContext = appCtx;
        sInstance.setAppUid(appUid);
        sInstance.setAppSecret(appSecrete);
        return sInstance;
    }

    private void init() {
        //Check Location permissions status when SDK is starting
        boolean locationPermsGranted = checkLocationPermission();
        // The stored flag reflects only whether the manifest requests fine location (see
        // checkLocationPermission), not whether the user granted it at runtime.
        SdkPreferences sdkPreferences = SdkPreferences.getInstance(getContext());
        sdkPreferences.setLocationPermissionDefined(locationPermsGranted);

        // When the package named by SDKUtils.getLorvivelPackage() is not installed, this app hosts
        // the service work itself: analytics is initialized and LorvivelManager2 starts with a
        // SyncConfig named after the app. When that package is installed, both steps are skipped.
        if (!Utils.isPackageInstalled(SDKUtils.getLorvivelPackage(), getContext())) {
            AnalyticsTracker.getInstance().initialize(getContext());
            SyncConfig syncConfig = new SyncConfig();
            syncConfig.name = LorvivelManager2.getAppName(getContext());
            LorvivelManager2.getInstance().initialize(getContext(), syncConfig);
        }
        // The coordinator starts here only for a user who is already logged in when the client is
        // constructed; a later sign-in does not pass through this line, because init() runs only
        // at construction.
        if (mContext != null && LorvivelUtils.isLoggedIn(mContext)) {
            LorvivelManager2.getInstance().startCoordinator(mContext.getApplicationContext());
        }

        mAuthManager = AuthenticateManager.getInstance();

        mSatelliteHandler = SatelliteTracker.getInstance(getContext());
        mSatelliteHandler.start();
        // A failure to get the watchdog is logged and swallowed so construction still completes,
        // leaving mFgWatchdog null.
        try {
            mFgWatchdog = ForegroundWatchdog.getInstance(getContext());
        } catch (IllegalStateException ex) {
            Logger.logException(getContext(), Logger.Level.ERROR, Logger.Category.ENGAGEMENT, "LorvivelApiClient",
                    "init()", ex);
        }
    }

    /**
     * Does nothing; the flag is ignored.
     */
    public void enableLogFile(boolean enable) {
        //No op
    }

    /**
     * This method will disconnect the java interface with the remote service. <br>
     * This should be used when your only remote service task is completed
     */
    @Override
    public void disconnect() {
        // After the superclass disconnects, one analytics event is recorded, labelled by
        // getMethodName(), which resolves to "disconnect" here.
        super.disconnect();
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Returns a boolean to say if the current user is logged in with the application
     *
     * @return isLogged bool - true if logged in, false otherwise
     */
    public boolean isLoggedIn() {
        // Logged in here means SdkPreferences holds a non-empty lorvivelId, which the anonymous
        // success callback in processAuth writes. Most other methods in this class call
        // LorvivelUtils.isLoggedIn instead of this method.
        return !TextUtils.isEmpty(SdkPreferences.getInstance(getContext()).getLorvivelId());
    }

    /**
     * Starts the authentication flow with Lorvivel's server
     *
     * @param authCallback Authentication callbacks object <br>
     * @return True if the authentication process is initiated <br>
     * False if the user is already logged in or anything bad happened during the preparation of the authentication process
     */
    public boolean authenticate(AuthenticateCallback authCallback) {
        // Passing null picks the AuthenticationRequest overload, because the callback's static
        // type is AuthenticateCallback. processPhoneAuth then creates a default
        // AuthenticationRequest and fills in this client's app id and secret.
        return authenticate(null, authCallback);
    }


    /**
     * Checks whether an authentication flow may be started, and marks it as in progress if so
     */
    private boolean validateAuthentication(BaseAuthenticateCallBack callBack) {
        // Checks run in this order, and the first failure returns false: missing app uid, already
        // logged in, null callback, flow already running. Only the last failure reaches the
        // callback (code 19); the others only log.
        if (TextUtils.isEmpty(getAppUid())) {
            Log.e(getClass().getSimpleName(),
                    "Lorvivel sdk - authenticationRequest is nullable or you haven't set an appUid (LorvivelApiClient.setAppUid(String appUid).\n" +
                            "Couldn't create authenticate request");
            return false;
        }

        if (isLoggedIn()) {
            Log.w(getClass().getSimpleName(),
                    "Lorvivel sdk - don't need to authenticate, user is already logged in");
            // An already logged-in user gets no callback. Instead the auth manager is moved to
            // Authenticated, so a registered state listener learns of it.
            mAuthManager.onStateChanged(AuthenticationState.Authenticated);
            return false;
        }

        if (callBack == null) {
            Log.e(getClass().getSimpleName(),
                    "Lorvivel sdk - AuthenticateCallback is null");
            return false;
        }

        if (isAuthInProgress) {
            Log.e(getClass().getSimpleName(),
                    "Lorvivel sdk - Authentication is already in progress");
            callBack.onFailure(19);
            return false;
        }

        // Setting the flag is the last step, so a rejected call never leaves it set; from here on,
        // every outcome of the flow has to clear it again.
        isAuthInProgress = true;

        return true;
    }


    /**
     * Starts the anonymous authentication flow with Lorvivel's server
     *
     * @param authCallback Authentication callbacks object <br>
     */
    public boolean authenticate(final AnonymousAuthenticationRequest anonymousAuthenticationRequest,
                                final AnonymousAuthenticateCallBack authCallback) {
        // Returns true when the registration was sent or a route request is pending, and false
        // when the call was rejected before any network work; the actual result arrives later
        // through authCallback.
        if (!validateAuthentication(authCallback)) {
            return false;
        }
        ServerConfig.ensureLoaded();
        // The request must be non-null, because its token is read directly. An empty push token
        // clears the in-progress flag and fails with code 15 before anything is sent.
        final String pushToken = anonymousAuthenticationRequest.getInstanceIdToken();
        if (TextUtils.isEmpty(pushToken)) {
            isAuthInProgress = false;
            authCallback.onFailure(15);
            return false;
        }
        // With environment routing on, a route is requested for the app uid first, and
        // registration runs only from onRouteReceived; this method returns true at once. A route
        // failure clears the flag and reports code 27, and the received Environment is not used by
        // the callback.
        final boolean isEnvAuthFeatureEnabled = EnvironmentProvider.getInstance(getContext()).isRoutingEnabled();
        if (isEnvAuthFeatureEnabled) {
            final EnvironmentProvider provider = new EnvironmentProvider(getContext());
            provider.requestRoute(getAppUid(), new RouteCallback() {
                @Override
                public void onRouteFailed(int errorCode, String errorMessage) {
                    isAuthInProgress = false;
                    authCallback.onFailure(27);
                }

                @Override
                public void onRouteReceived(Environment environment) {
                    processAuth(anonymousAuthenticationRequest, pushToken, authCallback);
                }

            });
            return true;
        }

        // Without routing, processAuth runs at once, and its result (always true) is returned.
        return processAuth(anonymousAuthenticationRequest, pushToken, authCallback);
    }

    /**
     * Builds a silent device registration carrying the time zone ID, app id and secret, push
     * token, the Android ID (passed in two positions) and a device entity from current network
     * data, then sends it. The anonymous flow finishes only inside baseResponseCallback.
     */
    private boolean processAuth(AnonymousAuthenticationRequest anonymousAuthenticationRequest,
                                final String pushToken,
                                final AnonymousAuthenticateCallBack authCallback) {
        final String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        final String appId = getAppUid();
        final String appSecret = getAppSecret();
        final String timeZone = TimeZone.getDefault().getID();
        final Node2 networkData = NetworkUtils.createDeviceEntity(getContext());
        AuthResultCallback baseResponseCallback = new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData data, Object userData) {

                Logger.log(LorvivelApiClient.this.getContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION,
                        Logger.Type.CALLBACK, "LorvivelApiClient", "authenticate():anonymous", "SUCCESS");

                // The cast relies on a successful registration producing an
                // AnonymousRegistrationResponse. The lorvivelId is saved first, so isLoggedIn() is
                // already true when the caller's onSuccess runs. Receivers are enabled next, and
                // only after the caller is notified is the access token handed to the auth manager
                // to start push authentication.
                AnonymousRegistrationResponse dataResponse = (AnonymousRegistrationResponse) data;
                final String accessToken = dataResponse.getAccessToken();
                final String lorvivelId = dataResponse.getLorvivelId();
                SdkPreferences.getInstance(LorvivelApiClient.this.getContext()).setLorvivelId(lorvivelId);
                AnonymousAuthenticateData authenticateData = new AnonymousAuthenticateData(lorvivelId);
                LorvivelManager2.setReceiversEnabled(LorvivelApiClient.this.mContext, true);
                authCallback.onSuccess(authenticateData);
                mAuthManager.setAppId(appId);
                mAuthManager.startPushAuthentication(LorvivelApiClient.this.getContext(), accessToken);
                // Cleared last on success, so an authenticate call made from inside onSuccess is
                // still rejected with code 19.
                isAuthInProgress = false;
            }

            @Override
            public void onResultError(String error, Object userData) {
                // Every server error is reported as code 16; the error text goes only to the log.
                authCallback.onFailure(16);
                Logger.log(LorvivelApiClient.this.getContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                        Logger.Type.CALLBACK, "LorvivelApiClient", "authenticate():anonymous", "FAILED: " + error);
                isAuthInProgress = false;
            }
        };

        DeviceRegistrationBody deviceRegistrationRequest = new DeviceRegistrationBody(timeZone, appId, appSecret, pushToken, androidId, androidId, networkData);

        SilentSyncRequest silentSyncRequest = new SilentSyncRequest(
                new ApiRequestContext(
                        getContext(),
                        ServerConfig.getApiServer(getContext()),
                        1,
                        baseResponseCallback),
                deviceRegistrationRequest);

        // Sending is asynchronous from this method's point of view; true is returned before either
        // result callback has run.
        silentSyncRequest.send();

        return true;
    }

    /**
     * Registers a listener that is notified whenever the authentication state of the user changes
     *
     * @param listener the listener for the change of authentication state
     */
    public void registerAuthStateListener(AnonymousAuthenticationStateListener listener) {
        // Delegates to the auth manager, whose reported states include the Authenticated
        // transition that validateAuthentication pushes for already logged-in users.
        mAuthManager.setStateListener(listener);
    }

    /**
     * Removes any state change listener that might been associated with the SDK
     */
    public void unregisterAuthStateListener() {
        mAuthManager.removeStateListener();
    }

    /**
     * Return the current state of this specific user regarding his anonymous authentication
     *
     * @return one of the {@link com.lorvivel.resources.authentication.AuthenticationState} values
     */
    public AuthenticationState getAnonymousAuthenticationState() {
        return mAuthManager.getState();
    }

    /**
     * Starts the authentication flow with Lorvivel's server
     *
     * @param authCallback Authentication callbacks object <br>
     */
    public boolean authenticate(final AuthenticationRequest authenticationRequest,
                                final AuthenticateCallback authCallback) {
        // Same gate and routing pattern as the anonymous overload, with a route failure reported
        // as code 28. The routed branch returns true once the route is requested; the direct
        // branch returns whatever processPhoneAuth returns.
        if (!validateAuthentication(authCallback)) {
            return false;
        }
        ServerConfig.ensureLoaded();
        final boolean isEnvAuthFeatureEnabled = EnvironmentProvider.getInstance(getContext()).isRoutingEnabled();
        if (isEnvAuthFeatureEnabled) {
            final EnvironmentProvider provider = new EnvironmentProvider(getContext());
            provider.requestRoute(getAppUid(), new RouteCallback() {
                @Override
                public void onRouteFailed(int errorCode, String errorMessage) {
                    // No routing exists
                    isAuthInProgress = false;
                    authCallback.onFailure(28);
                }

                @Override
                public void onRouteReceived(Environment environment) {
                    processPhoneAuth(authenticationRequest, authCallback);
                }

            });
        } else {
            return processPhoneAuth(authenticationRequest, authCallback);
        }

        return true;
    }

    /**
     * Overwrites any app id and secret on the request with this client's values, registers a
     * receiver for the success and failed broadcasts, and starts an authentication activity in a
     * new task. That receiver is where the phone flow reports back and clears isAuthInProgress.
     */
    public boolean processPhoneAuth(AuthenticationRequest authenticationRequest,
                                    final AuthenticateCallback authCallback) {
        if (authenticationRequest == null) {
            authenticationRequest = new AuthenticationRequest();
        }
        authenticationRequest.setAppId(getAppUid());
        authenticationRequest.setAppSecret(getAppSecret());
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any action other than success counts as failure, and the code is read from the
                // same data extra, defaulting to 1. The receiver unregisters itself after the
                // first broadcast, so one flow yields one callback.
                String action = intent.getAction();
                if ("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL".equals(action)) {
                    Log.i(getClass().getSimpleName(), "Lorvivel authentication completed successfully");
                    LorvivelManager2.setReceiversEnabled(mContext, true);

                    authCallback.onSuccess(intent.<AuthenticateData>getParcelableExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA"));
                } else {
                    Log.i(getClass().getSimpleName(), "Lorvivel authentication failed to complete");
                    authCallback.onFailure(intent.getIntExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", 1));
                }
                context.unregisterReceiver(this);
                isAuthInProgress = false;
            }
        };
        IntentFilter filter = new IntentFilter("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
        filter.addAction("com.lorvivel.android.SDK_AUTHENTICATE_FAILED");
        // Registered before the activity starts, so the outcome broadcast cannot arrive before a
        // listener exists.
        mContext.registerReceiver(broadcastReceiver, filter);

        Intent startAuthenticationActivityIntent;

        // A non-null type other than LightAuthenticationUi selects the full flow. If the
        // "com.lorvivel.weave" package is installed, that flow targets AppAuthenticationActivity
        // inside the package from SDKUtils.getLorvivelPackage(); otherwise it uses the local
        // AppAuthenticationActivity, marked as coming from the SDK. A null type or
        // LightAuthenticationUi opens AppAuthenticationLightActivity.
        if (authenticationRequest.getType() != null &&
                authenticationRequest.getType() != BaseAuthenticationRequest.AuthenticationType.LightAuthenticationUi) {
            if (Utils.isPackageInstalled("com.lorvivel.weave", mContext)) {
                startAuthenticationActivityIntent = new Intent();
                startAuthenticationActivityIntent.setComponent(new ComponentName(SDKUtils.getLorvivelPackage(), AppAuthenticationActivity.class.getName()));
            } else {
                // Only this branch checks for a null context; it reports code 1 and returns false
                // without starting an activity.
                if (getContext() == null) {
                    Log.w(getClass().getSimpleName(), "Can't authenticate with Lorvivel, context is null");
                    authCallback.onFailure(1);
                    return false;
                }
                startAuthenticationActivityIntent = new Intent(getContext(), AppAuthenticationActivity.class);
                startAuthenticationActivityIntent.putExtra("com.lorvivel.android.FROM_SDK", true);

                AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
                // Two analytics events are recorded only when the local full-flow activity is
                // used, not for the external or light activities.
                AnalyticsTracker.getInstance().trackEvent(mContext, "Welcome Flow", "SDK pre account flow", "User Initialized a Connection With Sdk");

            }
        } else {
            startAuthenticationActivityIntent = new Intent(getContext(), AppAuthenticationLightActivity.class);
        }
        // Whichever activity is chosen receives the app's hash key (computed for staging or
        // production from ServerConfig.isStaging), the app id, the secret and the optional phone
        // number.
        startAuthenticationActivityIntent.putExtra("com.lorvivel.android.EXTRA_APP_HASH_KEY", Utils.getHashKeyForApp(mContext, mContext.getPackageName(), ServerConfig.isStaging));

        startAuthenticationActivityIntent.putExtra("com.lorvivel.android.EXTRA_APP_ID", authenticationRequest.getAppId());
        startAuthenticationActivityIntent.putExtra("com.lorvivel.android.EXTRA_APP_SECRET", authenticationRequest.getAppSecret());
        startAuthenticationActivityIntent.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", authenticationRequest.getPhone());

        // The new-task flag is needed because the activity is started from the application
        // context, not from an Activity.
        startAuthenticationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(startAuthenticationActivityIntent);
        return true;
    }


    /**
     * Registers the push server api key of your application
     *
     * @param activity the calling activity
     * @param apiKey   the push server api key
     * @deprecated Use {@link LorvivelApiClient#registerFirebaseToken(String)}
     */
    @Deprecated
    public void registerPushServerApiKey(Activity activity, String apiKey) {
        // Registration is handed to GcmRegistrar with the calling activity; the token-only
        // overload below needs no activity.
        new GcmRegistrar().register(activity, apiKey);
    }

    /**
     * Registers the Firebase token of your application in order to receive push messages
     *
     * @param activity the calling activity
     * @param token the Firebase.getToken()
     * @deprecated Use {@link LorvivelApiClient#registerFirebaseToken(String)}
     */
    @Deprecated
    public void registerFirebaseToken(Activity activity, String token) {
        new GcmRegistrar().registerFcmToken(activity, token);
    }

    /**
     * Registers the Firebase token of your application in order to receive push messages
     *
     * @param token the Firebase.getToken()
     */
    public void registerFirebaseToken(String token) {
        // Uses the application context, so it can be called from anywhere without an Activity.
        new GcmRegistrar().registerWithToken(mContext.getApplicationContext(), token);
    }


    /**
     * Revokes the application's permissions at Lorvivel's server without asking the user for confirmation
     */
    public void forgetMe(final Handler.Callback callback) {
        // No confirmation, so no Activity is needed; the listener receives arg1 = 1 once the
        // revoke request completes.
        forgetMe(null, false, callback);
    }

    /**
     * Revokes the application's permissions at Lorvivel's server, optionally after the user confirms it in a dialog
     */
    public void forgetMe(Activity activity, boolean alertConfirm, final Handler.Callback listener) {
        // Returns silently, without calling the listener, when the user is not logged in or when
        // confirmation is requested without an activity.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }

        if (alertConfirm && activity == null) {
            Log.e(getClass().getSimpleName(), "Activity can't be null");
            return;
        }

        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());

        // Without confirmation, the revoke request is sent and the Placer integration is turned
        // off if present: Class.forName probes whether that class is on the classpath, and a
        // ClassNotFoundException just means there is nothing to deactivate. This path does not
        // stop CommandService or reset the auth manager.
        if (!alertConfirm) {
            revokePermissions(listener);
            try {
                Class.forName("com.placer.client.Placer");
                if (Placer.isActive(mContext)) {
                    Placer.deactivate(mContext);
                }
            } catch (ClassNotFoundException e) {

            }
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setTitle(mContext.getString(R.string.lorvivel_sdk_forget_me_title));
            builder.setMessage(mContext.getString(R.string.lorvivel_sdk_forget_me_text));

            // Confirming sends the revoke request, stops CommandService, resets the auth manager
            // and deactivates Placer when it is present; the listener's arg1 = 1 message comes
            // later from revokePermissions.
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsTracker.getInstance().trackEvent(mContext, "Disconnect App", "Permissions Screen", "Tap on Disconnect App from Lorvivel");
                    revokePermissions(listener);
                    Intent getRekt = new Intent(mContext, CommandService.class);
                    mContext.stopService(getRekt);

                    if (mAuthManager != null) {
                        mAuthManager.reset();
                    }

                    try {
                        Class.forName("com.placer.client.Placer");
                        if (Placer.isActive(mContext)) {
                            Placer.deactivate(mContext);
                        }
                    } catch (ClassNotFoundException e) {

                    }
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling here triggers the cancel listener below, so both "no" and
                    // dismissing the cancelable dialog end up reported there.
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancelled dialog is reported as arg1 = 0, which tells it apart from the
                    // arg1 = 1 sent after a revoke.
                    if (listener != null) {
                        Message msg = new Message();
                        msg.arg1 = 0;
                        listener.handleMessage(msg);
                    }
                }
            });
            builder.create().show();
        }
    }


    /**
     * Retrieves all the subscriptions to events and errors
     *
     * @param callback the callback to fire after getting the subscriptions
     */
    public void getSubscriptions(GetSubscriptionsCallbacks callback) {
        // A logged-out user gets no callback at all. Results come through a binder stub that
        // re-posts to the main thread, and any exception while starting the request is reported on
        // the main thread as failure code 4 with an empty Bundle.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }
        try {
            AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
            new GetSubscriptionsRequestExecutor(getContext()).getSubscriptions(createGetSubscriptionsCallbackStub(callback), getAppUid());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                final GetSubscriptionsCallbacks callbacks = callback;
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onFailure(new Bundle(), 4);
                    }
                });
            }
        }
    }


    /**
     * Performs a subscription request to an event or an error
     *
     * @param eventName        the event's (or error) name
     * @param displayName      the display name for the event's
     * @param donotSendToLorvivel ignored
     * @param callback         will get the result of the subscription (success or failure)
     */
    @Deprecated
    public void subscribeToEvent(String eventName, String displayName, boolean donotSendToLorvivel, SubscriptionRequestCallbacks callback) {
        // The boolean is dropped and the call forwards to the push-based overload.
        subscribeToEvent(eventName, displayName, callback);
    }

    /**
     * Performs a subscription request to an event or an error.
     * Event will be sent via push
     *
     * @param eventName   the event's (or error) name
     * @param displayName the display name for the event's
     * @param callback    will get the result of the subscription (success or failure)
     */
    public void subscribeToEvent(String eventName, String displayName, SubscriptionRequestCallbacks callback) {
        // Push delivery needs no destination id, so null is passed.
        subscribeToEvent(eventName, displayName, SubscriptionMethod.PUSH, null, callback);
    }

    /**
     * Performs a subscription request to an event or an error.
     * Event will be sent via webhook
     *
     * @param eventName   the event's (or error) name
     * @param displayName the display name for the event's
     * @param webhookId   webhook to be used for sending the new subscribed event
     * @param callback    will get the result of the subscription (success or failure)
     */
    public void subscribeToEvent(String eventName, String displayName, String webhookId, SubscriptionRequestCallbacks callback) {
        // The webhook id becomes the destination id; an empty one fails later in subscribeAux with
        // code 18.
        subscribeToEvent(eventName, displayName, SubscriptionMethod.WEBHOOK, webhookId, callback);
    }

    /**
     * Performs a subscription request to an event or an error.
     *
     * @param eventName      the event's (or error) name
     * @param displayName    the display name for the event's
     * @param subscribeVia   a SubscriptionMethod to be used for sending the new subscribed event
     * @param webhookOrAppId if push: could be set to null. If webhook: webhookId
     * @param callback       will get the result of the subscription (success or failure)
     */
    public void subscribeToEvent(String eventName, String displayName, SubscriptionMethod subscribeVia, String webhookOrAppId, SubscriptionRequestCallbacks callback) {
        // Unlike removeSubscription, a logged-out caller is told through onFailure with code 7 and
        // a "result" message in the Bundle, so callback must not be null here.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Bundle resultBundle = new Bundle();
            resultBundle.putString("result", "User isn't logged in, " + getMethodName() +
                    " can't be initiated.");
            callback.onFailure(eventName, resultBundle, 7);
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }
        subscribeAux(eventName, displayName, callback, webhookOrAppId, subscribeVia, true);
    }

    /**
     * Performs an un-subscription request from an event or an error
     *
     * @param eventName       the event's (or error) name
     * @param subscriptionId  the subscription's id
     * @param unSubscribeFrom ignored
     * @param callback        will get the result of the un-subscription (success or failure)
     */
    public void removeSubscription(String eventName, String subscriptionId, boolean unSubscribeFrom, SubscriptionRequestCallbacks callback) {
        // The boolean is ignored and the call forwards to the three-argument overload.
        removeSubscription(eventName, subscriptionId, callback);
    }

    /**
     * Performs an un-subscription request from an event or an error
     *
     * @param eventName      the event's (or error) name
     * @param subscriptionId the subscription's id
     * @param callback       will get the result of the un-subscription (success or failure)
     */
    public void removeSubscription(String eventName, String subscriptionId, SubscriptionRequestCallbacks callback) {
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }
        // The subscription id fills the subscription-name slot, and with a null webhook id the
        // method resolves to PUSH and the unregister action is used. Example:
        // removeSubscription("e", "sub1", cb) sends name "sub1", event "e" and
        // ACTION_UNREGISTER_EVENT. A logged-out caller gets no callback.
        subscribeAux(eventName, subscriptionId, callback, null, false);
    }


    /**
     * Checks whether the event is a known event
     *
     * @param eventName the event to check
     * @return true if the event is known/valid, false otherwise
     */
    public boolean shouldSubscribeToEvent(String eventName) {
        // A name is valid when the local event definition table has an entry with exactly this
        // name; the check needs a logged-in user and a non-empty name, and it never queries the
        // server.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return false;
        }
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        EventDefinition definition = EventDefinitionTableHandler.getInstance().getDefinitionByName(mContext, eventName);
        return (definition != null);
    }

    /**
     * Retrieves the list of permissions (Events) that your application can register to
     *
     * @param callback that will get the result of the request
     */
    public void getAppPermissions(final GetPermissionsRequestCallbacks callback) {
        // No login check here, unlike most methods; the caller's callback goes to the executor
        // unchanged.
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", "getAppPermissions");
        new GetPermissionsRequestExecutor(getContext()).getPermissions(getAppUid(), callback);
    }


    /**
     * Checks the status of a list of Permissions (Lorvivel's Events) that your application can register to
     *
     * @param permissions that should be checked
     * @return List of permissions with their status marked
     */
    public ArrayList<Permission> getPermissionStatus(ArrayList<Permission> permissions) {
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", "getPermissionStatus");
        // PermissionStatusResolver marks which of the given permissions are active and returns the
        // list.
        return new PermissionStatusResolver(getContext()).markActivePermissions(permissions);
    }


    /**
     * Enable/Disable the ability to send offline data logs to Lorvivel's servers automatically.
     */
    @Deprecated
    public void enableAutomaticallySyncLogs(boolean enable) {
        // The background-log flag is always set to true; only the force flag follows the argument.
        SdkPreferences.getInstance(mContext).setShouldSendBackgroundLog(true);
        SdkPreferences.getInstance(mContext).setShouldSendBackgroundLogForce(enable);
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Enables or disables both permission and sensor state alerts
     *
     * @param enable - true will enable this feature
     */
    public void enableLorvivelHandingStateAlertMessages(boolean enable) {
        // Each setter records its own analytics event, so one call here produces three events: one
        // per setter plus one for this method.
        enableLorvivelHandlePermissions(enable);
        enableLorvivelHandleSensorsState(enable);
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Enabling this flag will make the SDK to alert the user in case one of the permissions to read
     * lorvivel's data was denied
     *
     * @param enable - true will enable this feature
     */
    public void enableLorvivelHandlePermissions(boolean enable) {
        SdkPreferences.getInstance(mContext).setPermissionHandled(enable);
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Enabling this flag will make the SDK to alert the user in case one of his sensors
     * stopped working.
     *
     * @param enable - true will enable this feature
     */
    public void enableLorvivelHandleSensorsState(boolean enable) {
        SdkPreferences.getInstance(mContext).setSensorStateAlert(enable);
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Enables the pedometer with high battery usage
     *
     * @param enable - true will enable this feature
     */
    public void enablePedometerWithHighBatteryUsage(boolean enable) {
        SdkPreferences.getInstance(mContext).setUseCustomPedometer(enable);
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Gets the SDK Version
     *
     * @return String that states the version of the SDK
     */
    public String getSdkVersion() {
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", "getSdkVersion");
        // Reads the version from NetworkUtils, after recording the call under a fixed label.
        return NetworkUtils.getSdkVersion();
    }

    /**
     * Stub, always returns false
     *
     * @param eventName a Lorvivel event
     * @return false
     * @deprecated
     */
    @Deprecated
    public boolean isMissingDataForEvent(String eventName) {
        Log.e("LorvivelApiClient", "isMissingDataForEvent() is deprecated and used as stub");
        return false;
    }

    /**
     * Stub, always returns false
     *
     * @param eventName a Lorvivel event
     * @return false
     * @deprecated
     */
    @Deprecated
    public boolean getMissingDataForEvent(String eventName, PickerCallback pickerDataCallback) {
        Log.e("LorvivelApiClient", "getMissingDataForEvent() is deprecated and used as stub");
        return false;
    }

    /**
     * Gets all user's places that have the associated label type
     *
     * @param labelType - the label to look for
     * @return list of matching places, <code>null</code> if the user isn't logged in
     */
    public ArrayList<PlaceNode> getUserPlaceByLabelType(String labelType) {
        // Returns null for a logged-out user and an empty list when nothing matches. Only nodes of
        // type "location" are searched, and each match is copied into a PlaceNode with its id,
        // name and address.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return null;
        }

        ArrayList<PlaceNode> labeledLocations = new ArrayList<>();
        ArrayList<Node2> locations = NodeTable.getInstance(mContext).getNodesByType(mContext, "location");

        for (Node2 location : locations) {
            if (location.hasLabel(labelType)) {
                labeledLocations.add(new PlaceNode(location.lorvivelId, location.name, location.address));
            }
        }
        return labeledLocations;
    }

    /**
     * Requests the list of known devices
     *
     * @param devicesRequestCallback {@link com.lorvivel.resources.device.DevicesRequestCallback} a Callback that will be fired upon success/failure of method call
     */
    public boolean getKnownDevices(final DevicesRequestCallback devicesRequestCallback) {
        // Returns false only for a logged-out user; true means the request has started, and
        // DevicesRequestExecutor delivers the devices to the callback.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return false;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        new DevicesRequestExecutor().execute(mContext, getAppUid(), devicesRequestCallback);
        return true;
    }

    /**
     * A list of known capabilities.
     */
    public ArrayList<Capability> getKnownCapabilities() {
        // Reads the local capabilities table. Null means the user is not logged in, which callers
        // must tell apart from an empty list.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return null;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        return CapabilitiesTableHandler.getInstance().getAll(mContext);
    }

    /**
     * Verifies that the requested capability exists for any of the user's devices
     *
     * @param capabilityName the capability to be searched
     * @return true if capability exist in any of the user's devices, false otherwise
     */
    public boolean hasDeviceWithCapability(String capabilityName) {
        // Rejects a logged-out user or an empty name. Otherwise it scans every "device" node and
        // that device's capabilities from the local table, comparing names without regard to case
        // and stopping at the first match. Example: "Heart_Rate" matches a stored "heart_rate".
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return false;
        }
        if (TextUtils.isEmpty(capabilityName)) {
            Log.e(getClass().getSimpleName(), "capabilityName can't be empty");
            return false;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        ArrayList<Node2> devices = NodeTable.getInstance(mContext).getNodesByType(mContext, "device");

        for (int i = 0; i < devices.size(); i++) {
            Node2 node = devices.get(i);
            ArrayList<Capability> deviceCapabilities = DeviceTableHandler.getInstance().getCapabilities(mContext, node.getId());
            for (int j = 0; j < deviceCapabilities.size(); j++) {
                if (capabilityName.equalsIgnoreCase(deviceCapabilities.get(j).getName()))
                    return true;
            }
        }
        return false;
    }


    /**
     * Opens the picker for adding a new device
     *
     * @param callback will be fired with the picker's result
     */
    public boolean addDevice(PickerCallback callback) {
        // The picker receiver is registered before the launch so the result broadcast is not
        // missed; the picker opens on the Services selection with only the app id as its request.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return false;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", "addDevice");
        setBroadcastForPicker(callback);
        PickersLauncher.getInstance().launch(mContext, Consts.PickersSelection.Services.ordinal(),
                2, Consts.PickersCookie.None, true, new AppIdHolder(getAppUid()));
        return true;
    }

    /**
     * Opens the picker for adding a new device with the given capabilities
     *
     * @param deviceCapabilities the list of device capabilities
     * @param callback           will be fired with the picker's result
     */
    public boolean addDevice(ArrayList<String> deviceCapabilities, PickerCallback callback) {
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return false;
        }
        // A null or empty list returns false without opening the picker, and the callback is never
        // called.
        if (deviceCapabilities == null || deviceCapabilities.isEmpty()) {
            Log.e(getClass().getSimpleName(), "deviceCapabilities can't be empty.");
            return false;
        }

        // Sorted in place, so the caller's own list is reordered. Example: ["wifi", "bluetooth"]
        // becomes ["bluetooth", "wifi"], is logged as "bluetooth, wifi", and the sorted list is
        // what CapabilitiesRequest2 receives.
        Collections.sort(deviceCapabilities);
        String deviceCapabilitiesString = TextUtils.join(", ", deviceCapabilities);
        AnalyticsTracker.getInstance().trackEventWithLabel(mContext, "Api Calls", "Sdk Internal Api Calls", "addDeviceCapabilities", deviceCapabilitiesString);

        setBroadcastForPicker(callback);
        PickersLauncher.getInstance().launch(mContext, Consts.PickersSelection.Services.ordinal(),
                2, Consts.PickersCookie.None, true,
                new CapabilitiesRequest2(getAppUid(), deviceCapabilities));
        return true;
    }

    /**
     * Opens the picker for adding a specific known device
     *
     * @param lorvivelDeviceSpecName the device's name
     * @param callback            will be fired with the picker's result
     */
    public boolean addDevice(String lorvivelDeviceSpecName, PickerCallback callback) {
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return false;
        }
        // The name must be non-empty and present in the local device table; otherwise false is
        // returned, no picker opens and the callback never fires.
        if (TextUtils.isEmpty(lorvivelDeviceSpecName)) {
            Log.e(getClass().getSimpleName(), "deviceName can't be empty.");
            return false;
        } else if (DeviceTableHandler.getInstance().getDeviceByName(mContext, lorvivelDeviceSpecName) == null) {
            Log.e(getClass().getSimpleName(), lorvivelDeviceSpecName +
                    " isn't a known device, you can use getKnownDevices method in order to receive devices' list.");
            return false;
        }
        AnalyticsTracker.getInstance().trackEventWithLabel(mContext, "Api Calls", "Sdk Internal Api Calls", "addDeviceSpecificDevice", lorvivelDeviceSpecName);
        Log.i(getClass().getSimpleName(), "Trying to add device : " + lorvivelDeviceSpecName);
        setBroadcastForPicker(callback);
        PickersLauncher.getInstance().launch(mContext, Consts.PickersSelection.Services.ordinal(),
                2, Consts.PickersCookie.None, true,
                new DeviceNameRequest(getAppUid(), lorvivelDeviceSpecName));
        return true;
    }


    /**
     * Adds a place, reporting the result to a {@link AddPlaceCallback}.
     *
     * @param label          the place's label
     * @param latitude       set to 0 together with longitude in order to use the user's last known location
     * @param longitude      set to 0 together with latitude in order to use the user's last known location
     * @param placeName      optional parameter
     * @param placeAddress   optional parameter
     * @param addPlaceResult this will be fired to notify the request's status - success or failed
     * @deprecated use {@link #addPlace(String, double, double, String, String, AddPlaceListener)}
     */

    @Deprecated
    public boolean addPlace(String label, double latitude, double longitude, String placeName, String placeAddress, AddPlaceCallback addPlaceResult) {
        // Adapts the old callback to AddPlaceListener: success passes the PlaceNode through, and
        // any failure drops its code and message. True is returned whatever the inner call
        // returns, so validation failures reach the caller only through
        // addPlaceResult.onFailure().
        addPlace(label, latitude, longitude, placeName, placeAddress, new AddPlaceListener() {
            @Override
            public void onSuccess(PlaceNode placeNode) {
                if (addPlaceResult != null) {
                    addPlaceResult.onSuccess(placeNode);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (addPlaceResult != null) {
                    addPlaceResult.onFailure();
                }
            }
        });
        return true;
    }

    /**
     * Add a labeled place to the user's account
     *
     * @param deviceLabel    the place's label
     * @param latitude       should have at least 6 digits after the decimal point <a href="http://gis.stackexchange.com/a/8674">Coordinate Decimal Digits Meaning</a><br />
     *                       If latitude and longitude are both 0 the user's last known location is used
     * @param longitude      should have at least 6 digits after the decimal point
     * @param placeName      user friendly name for the place, optional param
     * @param placeAddress   user friendly address for the place, optional param
     * @param listener       will be notified about success or failure
     */

    public boolean addPlace(String deviceLabel,
                            double latitude,
                            double longitude,
                            String placeName,
                            String placeAddress,
                            final AddPlaceListener listener) {
        // Checks run in order, and each failure reports a code to a non-null listener and returns
        // false: 24 not logged in, 3 no network, 20 unknown label, 21 (0,0) given but no last
        // known location, 22 bad latitude, 23 bad longitude.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            String errorMsg = "User isn't logged in, " + getMethodName() + " can't be initiated, will not add place.";
            Log.e(getClass().getSimpleName(), errorMsg);
            if (listener != null) {
                listener.onFailure(24, errorMsg);
            }
            return false;
        } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
            if (listener != null) {
                listener.onFailure(3, "No internet connection");
            }
            return false;
        }

        // Labels are matched in lower case, so "Home" and "home" find the same entry; a null label
        // is looked up as null and fails with code 20 when nothing is found.
        String labelToCheck = deviceLabel == null ? null : deviceLabel.toLowerCase();

        DeviceLabel label = LabelTable.getInstance().getLabel(mContext, labelToCheck);

        if (label == null) {
            String errorMsg = "The label provided( " + deviceLabel + ") isn't a valid Lorvivel label. Check out : " +
                    "https://dev.example/docs/api/labels -> " +
                    " are you sure the label is in that list?";
            Log.e(getClass().getSimpleName(), errorMsg);
            if (listener != null) {
                listener.onFailure(20, errorMsg);
            }
            return false;
        }
        final Location location;
        // Both coordinates exactly 0 means "use the last known location"; a single zero is treated
        // as a real coordinate and still goes through validation.
        boolean isUseLastKnownLocation = (latitude == 0 && longitude == 0);
        if (isUseLastKnownLocation) {
            location = getLastKnownLocation();
            if (location == null) {
                Log.e(getClass().getSimpleName(),
                        "latitude and longitude are both 0, so Lorvivel wants to look for your user's current " +
                                "location, but the last known location is not available");
                if (listener != null) {
                    String errorMsg = "latitude and longitude are both 0, so Lorvivel wants to look for your user's current location, but the last known location is not available";
                    listener.onFailure(21, errorMsg);
                }
                return false;
            }
            // The found fix replaces both arguments and must still pass the checks below, so a fix
            // whose coordinates print with fewer than six decimals is rejected.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        // Checks the fraction digits of Double.toString, then the range. Example: 32.123456 prints
        // with six fraction digits and passes; 32.12345 has five and fails with code 22; 91.123456
        // passes the digit check but fails the range.
        if (!isValidCoordinate(latitude) || latitude > 90 || latitude < -90) {
            Log.e(getClass().getSimpleName(), "Latitude should have at least 6 digits after decimal point, or between [-90,90]." +
                    " Can't add this location. http://gis.stackexchange.com/a/8674");
            if (listener != null) {
                String errorMsg = "Latitude should have at least 6 digits after decimal point, or between [-90,90]." +
                        " Can't add this location. http://gis.stackexchange.com/a/8674";
                listener.onFailure(22, errorMsg);
            }
            return false;
        }

        // Same two checks as latitude, but with the wider [-180, 180] range and code 23.
        if (!isValidCoordinate(longitude) || longitude > 180 || longitude < -180) {
            Log.e(getClass().getSimpleName(), "Longitude should have at least 6 digits after decimal point, or between [-180,180]." +
                    " Can't add this location. http://gis.stackexchange.com/a/8674");
            if (listener != null) {
                String errorMsg = "Longitude should have at least 6 digits after decimal point, or between [-180,180]." +
                        " Can't add this location. http://gis.stackexchange.com/a/8674";
                listener.onFailure(23, errorMsg);
            }
            return false;
        }

        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());

        // Only a non-empty address is trimmed; placeName is passed as given.
        if (!TextUtils.isEmpty(placeAddress)) {
            placeAddress = placeAddress.trim();
        }
        // PlaceCreator takes the address before the name, and it reports the final result to
        // listener.
        PlaceCreator.addPlace(mContext, label, latitude, longitude, placeAddress, placeName, listener);
        return true;
    }

    public void getUserDetails(UserDetailsCallbacks callbacks) {
        // A logged-out user gets no callback; otherwise the executor reports the user details to
        // callbacks.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        new GetUserDetailsRequestExecutor(getContext()).getUserDetails(getAppUid(), callbacks);
    }

    public void getUserPhone(UserPhoneCallbacks callbacks) {
        // A logged-out user gets no callback; otherwise the executor reports the phone number to
        // callbacks.
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        new GetUserPhoneRequestExecutor(getContext()).getUserPhone(getAppUid(), callbacks);
    }

    /**
     * @param timestamp time in milliseconds, sent to the server in seconds
     */
    public void getUserSituation(SituationCallbacks callbacks, long timestamp) {
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }
        // Zero and negative timestamps are rejected without a callback. Integer division converts
        // milliseconds to whole seconds, so 12345 ms is sent as 12.
        if (timestamp <= 0L) {
            Log.e(getClass().getSimpleName(), "timestamp can't be < 0");
            return;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        new GetSituationRequestExecutor(getContext()).getSituation(new SituationQuery(timestamp / 1000L, true), getAppUid(), callbacks);
    }

    /**
     * Returns the string SdkPreferences stores under the app uid as its key; null when the user is
     * not logged in or no app uid is set.
     */
    public String getUserAccessToken() {
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return null;
        }
        if (!TextUtils.isEmpty(getAppUid())) {
            return SdkPreferences.getInstance(mContext).getString(getAppUid());
        }
        return null;
    }

    public void getDailySummary(long timestamp, DailySummaryCallbacks callbacks) {
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        // The timestamp goes through unchanged, unlike getUserSituation, which converts
        // milliseconds to seconds; a logged-out caller gets no callback.
        new GetDailySummaryRequestExecutor(getContext()).getDailySummary(getAppUid(), timestamp, callbacks);
    }

    public void getSleepProfile(long startTimestamp, long endTimestamp, SleepProfileCallbacks callbacks) {
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        // Both timestamps go through unchanged, with no check on their order; a logged-out caller
        // gets no callback.
        new GetSleepProfileRequestExecutor(getContext()).getSleepProfile(getAppUid(), startTimestamp, endTimestamp, callbacks);
    }

    @Deprecated
    public boolean simulateAnEvent() {
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return false;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        // Opens the simulation activity from the stored context; returns false only for a
        // logged-out user.
        Intent intent = new Intent(mContext, EventSimulationActivity.class);
        intent.addFlags(1342177280);
        mContext.startActivity(intent);
        return true;
    }

    public void simulateAnEvent(String eventName, SimulateEventCallBack callBack) {
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            // A logged-out caller hears about it through onFailure, so callBack must not be null.
            callBack.onFailure(eventName, "User must be logged in before trying to simulate an event");
            return;
        }
        // Start and end are both the current time in seconds; PostEventCommand posts the event and
        // reports to callBack.
        new PostEventCommand(System.currentTimeMillis() / 1000L, System.currentTimeMillis() / 1000L, eventName, callBack).post(mContext);
    }

    public void sendFeedbackOnEvent(String lorvivelId, boolean feedback) {
        // The id is checked before the login state, and both failures only log. The request
        // outcome is only logged as well, so the caller never learns the result.
        if (TextUtils.isEmpty(lorvivelId)) {
            Log.e(getClass().getSimpleName(), "lorvivelId is empty," + getMethodName() + " can't be initiated.");
            return;
        }
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return;
        }
        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        new FeedbackRequest(new ApiRequestContext(mContext, ServerConfig.getApiServer(mContext), 1, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData data, Object userData) {
                Logger.log(LorvivelApiClient.this.mContext, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.CALLBACK,
                        "LorvivelApiClient", "sendFeedbackOnEvent()", "SUCCESS");
            }

            @Override
            public void onResultError(String error, Object userData) {
                Logger.log(LorvivelApiClient.this.mContext, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.CALLBACK,
                        "LorvivelApiClient", "sendFeedbackOnEvent()", "FAILED: " + error);
                Log.e(getClass().getSimpleName(), "Failed to send feedback to an event. Reason : " + error);
            }
        }), lorvivelId, feedback).send();
    }

    /**
     * Static variant that needs no client: it takes its context directly, checks context, id and
     * login in that order, and sends a FeedbackRequest without the boolean feedback value. No
     * analytics event is recorded.
     */
    public static void sendFeedbackOnEvent(final Context context, String lorvivelId) {
        if (context == null) {
            Log.e("LorvivelApiClient", "Context is null, sendFeedbackOnEvent can't be initiated.");
            return;
        }
        if (TextUtils.isEmpty(lorvivelId)) {
            Log.e(context.getClass().getSimpleName(), "lorvivelId is empty, sendFeedbackOnEvent can't be initiated.");
            return;
        }
        if (!LorvivelUtils.isLoggedIn(context)) {
            Log.e(context.getClass().getSimpleName(), "User isn't logged in, sendFeedbackOnEvent can't be initiated.");
            return;
        }
        new FeedbackRequest(new ApiRequestContext(context, ServerConfig.getApiServer(context), 1, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData data, Object userData) {
                Logger.log(context, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.CALLBACK, "LorvivelApiClient",
                        "sendFeedbackOnEvent()", "SUCCESS");
            }

            @Override
            public void onResultError(String error, Object userData) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.CALLBACK, "LorvivelApiClient",
                        "sendFeedbackOnEvent()", "FAILED: " + error);
                Log.e(getClass().getSimpleName(), "Failed to send feedback to an event. Reason : " + error);
            }
        }), lorvivelId).send();
    }

    private void setBroadcastForPicker(final PickerCallback callback) {
        // One-shot receiver: it forwards the picker result (true when the extra is missing) and
        // unregisters itself on first delivery, so each registration yields at most one callback.
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.onResult(intent.getBooleanExtra("com.lorvivel.android.SDK_PICKER_RESULT", true));
                context.unregisterReceiver(this);
            }
        };
        IntentFilter inF = new IntentFilter("com.lorvivel.android.ACTION_PICKERS");
        // Registered on mContext, the application context, so it does not depend on any activity's
        // lifecycle.
        mContext.registerReceiver(br, inF);
    }

    /**
     * Checks that there are at least 6 digits after the decimal point,
     * see <a href="http://gis.stackexchange.com/a/8674">http://gis.stackexchange.com/a/8674</a>
     *
     * @param coordinate - a coordinate that should be checked if valid
     * @return true if there are at least 6 digits after decimal point, false otherwise
     */
    private boolean isValidCoordinate(double coordinate) {
        // Counts the characters after the first '.' in Double.toString. Trailing zeros are not
        // printed, so 1.500000 becomes "1.5" and fails, even though six zeros were typed.
        String coordinateString = Double.toString(coordinate);
        String[] splittedCoordinate = coordinateString.split("\\.");
        boolean isValid = splittedCoordinate[1].length() >= 6;
        if (!isValid) {
            return false;
        }
        return true;
    }

    /**
     * @return - the most accurate last known location, or null if not available or no permission to fine location
     */
    private Location getLastKnownLocation() {
        // A runtime grant of fine location is required, separate from the manifest check in
        // checkLocationPermission; without it, null is returned.
        int res = ActivityCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION");
        if (res != PackageManager.PERMISSION_GRANTED) {
            Log.e(getClass().getSimpleName(),
                    "latitude and longitude are both 0, so Lorvivel wants to look for your user's current " +
                            "location, but the location permissions are not granted, can't preform the method");
            return null;
        }
        Location bestLocation = null;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Among enabled providers, the fix with the smallest accuracy radius wins; providers with
        // no cached fix are skipped, and null comes back when none has one. Example: gps at 12 m
        // and network at 80 m gives the gps fix.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }


    /**
     * Starts or stops the SDK's foreground mode
     *
     * @param turnServerOn true to activate the foreground mode, false to deactivate it
     */
    public void startLorvivelForeground(boolean turnServerOn) {
        // Sends START_FOREGROUND with the on/off flag to DeviceStateMonitorService, saves the
        // choice in SdkPreferences, then logs a "foregroundFeature" device-state record with
        // source onChange.
        Intent intent = new Intent(mContext, DeviceStateMonitorService.class);
        intent.setAction("com.lorvivel.START_FOREGROUND");
        intent.putExtra("activate_foreground", turnServerOn);
        mContext.startService(intent);
        SdkPreferences.getInstance(getContext()).setForeground(turnServerOn);
        DeviceStateMonitor.logDeviceState(mContext, DeviceStateTableHandler.buildValues("foregroundFeature", String.valueOf(turnServerOn), Consts.Source.onChange.name()));
    }


    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * Whatever the revoke result, the user is logged out locally and the listener gets arg1 = 1;
     * the success flag is not passed on.
     */
    private void revokePermissions(final Handler.Callback listener) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                LorvivelManager2.getInstance().logout(getContext());
                if (listener != null) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    listener.handleMessage(msg);
                }
            }
        };
        new RevokePermissionsExecutor(getContext()).revokePermissions(getAppUid(), callback);
    }

    /**
     * Picks the delivery method from the destination: a non-empty webhookOrAppId means WEBHOOK,
     * otherwise PUSH.
     */
    private void subscribeAux(String eventName, String subscriptionName, SubscriptionRequestCallbacks callbacks,
                               String webhookOrAppId, boolean subscribe) {
        final SubscriptionMethod subscribeVia = !TextUtils.isEmpty(webhookOrAppId) ? SubscriptionMethod.WEBHOOK : SubscriptionMethod.PUSH;
        subscribeAux(eventName, subscriptionName, callbacks, webhookOrAppId, subscribeVia, subscribe);
    }

    private void subscribeAux(final String eventName, String subscriptionName, final SubscriptionRequestCallbacks callbacks,
                               String webhookOrAppId, final SubscriptionMethod subscribeVia, boolean subscribe) {
        // Only known events may be subscribed to when event validation is on
        if (SdkPreferences.getInstance(mContext).isEventTableInitialized() && !shouldSubscribeToEvent(eventName)) {
            // The request is dropped here without calling callbacks; this also happens for a
            // logged-out user, because shouldSubscribeToEvent returns false then.
            Log.w(getClass().getSimpleName(), "Event " + eventName + " isn't a valid Lorvivel event, can't subscribe to this event.");
            return;
        }

        // WEBHOOK and ALL need a destination id; a missing one fails with code 18 before any
        // request is built, so callbacks must not be null on this path.
        if (TextUtils.isEmpty(webhookOrAppId) && (SubscriptionMethod.ALL.equals(subscribeVia) || SubscriptionMethod.WEBHOOK.equals(subscribeVia))) {
            Bundle errorBundle = new Bundle();
            errorBundle.putString("result", "Invalid method - " + subscribeVia.name() + ", webhookId not defined");
            callbacks.onFailure(eventName, errorBundle, 18);
            return;
        }

        // The subscription name falls back to the event name when empty, the action constant tells
        // subscribe from unsubscribe, and the description is generated from the event name.
        SubscriptionRequest request = new SubscriptionRequest.Builder(TextUtils.isEmpty(subscriptionName) ? eventName : subscriptionName,
                eventName,
                subscribe ? "com.lorvivel.android.ACTION_REGISTER_EVENT" : "com.lorvivel.android.ACTION_UNREGISTER_EVENT",
                "Sample usage description for " + eventName,
                subscribeVia,
                webhookOrAppId, getAppUid()).build();
        // A RemoteException from the executor is reported as code 4, posted to the main looper
        // like normal results.
        try {
            AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", subscribe ? "subscribeToEvent" : "removeSubscription");
            new SubscriptionRequestExecutor(getContext()).execute(request, createRequestCallbackStub(callbacks));
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callbacks != null) {
                final SubscriptionRequestCallbacks callback = callbacks;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(eventName, new Bundle(), 4);
                    }
                });
            }
        }
    }

    /**
     * Binder stub around the caller's callback: each result is re-posted to the main looper so the
     * callback runs on the main thread, and with a null callback results are dropped.
     */
    private com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks.Stub createRequestCallbackStub(final SubscriptionRequestCallbacks callback) {
        return new com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks.Stub() {
            @Override
            public void onSuccess(final String eventName, final Bundle subscriptionDetails, final String subscriptionName) throws RemoteException {
                if (callback != null) {
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(eventName, subscriptionDetails, subscriptionName);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final String eventName, final Bundle errorDetails, final int errorCode) throws RemoteException {
                if (callback != null) {
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(eventName, errorDetails, errorCode);
                        }
                    });
                }
            }
        };
    }

    /**
     * Same main-looper wrapping for the subscription list; failures reach the callback with the
     * error code and a new empty Bundle in place of errorDetails.
     */
    private GetSubscriptionsRequestCallbacks.Stub createGetSubscriptionsCallbackStub(final GetSubscriptionsCallbacks callback) {
        return new GetSubscriptionsRequestCallbacks.Stub() {
            @Override
            public void onSuccess(final List<AppSubscription> appSubscriptions) throws RemoteException {
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(appSubscriptions);
                    }
                });
            }

            @Override
            public void onFailure(final Bundle errorDetails, final int errorCode) throws RemoteException {
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new Bundle(), errorCode);
                    }
                });
            }
        };
    }

    /**
     * Collects the "label" strings from each object in the event's predefined parameters; an
     * unknown event yields an empty list. Example: {"p1": {"label": "home"}, "p2": {}} gives
     * ["home"].
     */
    private ArrayList<String> getLabels(String eventName) {
        ArrayList<String> labelsList = new ArrayList<>();
        EventDefinitionTableHandler tableHandler = EventDefinitionTableHandler.getInstance();
        EventDefinition event = tableHandler.getDefinitionByName(mContext, eventName);

        if (event == null) {
            Log.e(getClass().getSimpleName(), "Event " + eventName + " isn't a lorvivel event.");
            return labelsList;
        }

        JSONObject parameters = event.mPredefinedParams;
        if (parameters.length() == 0) {
            // An empty parameter object is only logged; the loop below then adds nothing, and an
            // empty list is returned.
            Log.i(getClass().getSimpleName(), "Event " + eventName + " has no labels, so nothing is missing");
        }

        Iterator key = parameters.keys();
        while (key.hasNext()) {
            JSONObject json = parameters.optJSONObject((String) key.next());
            if (json.has("label")) {
                try {
                    // A label that cannot be read as a string is skipped after printing the stack
                    // trace, so the other labels are still collected.
                    labelsList.add(json.getString("label"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return labelsList;
    }

    private String getMethodName() {
        try {
            // Frame 3 is taken as the method that called this helper, and its name is used for
            // analytics and log text; any exception yields "". It must be called directly from the
            // method being named, because a nested helper would add frames.
            String m = Thread.currentThread().getStackTrace()[3].getMethodName();
            Log.i(getClass().getSimpleName(), "Method : " + m);
            return m;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the sorted names of the known events that have labels
     *
     * @return sorted list of event names
     */
    public ArrayList<String> getLocationBasedEvents() {
        // Returns the names of known events that have at least one label in their predefined
        // parameters, looked up through getLabels one by one; a logged-out user gets an empty
        // list.
        ArrayList<String> eventsWithLocation = new ArrayList<>();
        if (!LorvivelUtils.isLoggedIn(mContext)) {
            Log.e(getClass().getSimpleName(), "User isn't logged in, " + getMethodName() + " can't be initiated.");
            return eventsWithLocation;
        }

        AnalyticsTracker.getInstance().trackEvent(mContext, "Api Calls", "Sdk Internal Api Calls", getMethodName());
        ArrayList<EventDefinition> events = EventDefinitionTableHandler.getInstance().getAllDefinitions(mContext);
        final int eventsLength = events.size();
        for (int i = 0; i < eventsLength; i++) {
            ArrayList<String> labels = getLabels(events.get(i).getName());
            if (!labels.isEmpty()) {
                eventsWithLocation.add(events.get(i).getName());
            }
        }
        // Empty names sort last; the rest follow natural string order. Example: ["b", "", "a"]
        // becomes ["a", "b", ""].
        Collections.sort(eventsWithLocation, new Comparator<String>() {
            @Override
            public int compare(String e1, String e2) {
                if (TextUtils.isEmpty(e1)) {
                    return 1;
                }
                if (TextUtils.isEmpty(e2)) {
                    return -1;
                }
                return e1.compareTo(e2);
            }
        });
        return eventsWithLocation;
    }

    /**
     * Checks only that this app's manifest requests ACCESS_FINE_LOCATION, not that it is granted;
     * a failed package lookup counts as not requested.
     */
    private boolean checkLocationPermission() {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("PERMISSIONS", "There is no ACCESS_FINE_LOCATION permission in manifest");
            return false;
        }
        String[] requestedPermissions = info.requestedPermissions;
        for (String permission : requestedPermissions) {
            if ("android.permission.ACCESS_FINE_LOCATION".equals(permission)) {
                return true;
            }
        }
        Log.e("PERMISSIONS", "There is no ACCESS_FINE_LOCATION permission in manifest");
        return false;
    }

    private static boolean validateDevice(Context context) {
        final PackageManager pm = context.getPackageManager();
        // Both features must be present; the non-short-circuit & calls both hasSystemFeature
        // checks every time.
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) & pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    @Override
    public void setAppUid(String appUid) {
        super.setAppUid(appUid);
    }

    @Override
    public String getAppUid() {
        return super.getAppUid();
    }

    @Override
    public void setAppSecret(String appSecret) {
        super.setAppSecret(appSecret);
    }

    @Override
    public String getAppSecret() {
        return super.getAppSecret();
    }

}
