/*
 * Runs an app's SDK sign-in flow. It checks the launching intent's app id, hash key, secret and
 * phone, then stacks login screens (permissions, phone entry, confirmation) in one container, and
 * the mode field records which screen is current. Progress arrives as broadcasts handled by
 * authReceiver, which moves to the confirmation screen, passes failures to the visible fragment,
 * or starts the server authenticate call. A successful authenticate or authorize response stores
 * tokens and saves the authorized app. A third-party app then finishes at once, while this app's
 * own package waits for an event-definition broadcast. setAuthorizedApp must have been called
 * before any server call, because loginUser, both callbacks and finishWithSuccess read
 * authorizedApp and permissions.
 */
package com.lorvivel.dashboard.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.lorvivel.android.database.AuthorizedAppsTableHandler;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.dashboard.fragment.login.AuthenticationFragment;
import com.lorvivel.dashboard.fragment.login.BaseLoginFragment;
import com.lorvivel.dashboard.fragment.login.BaseLoginFragment.Mode;
import com.lorvivel.dashboard.fragment.login.ConfirmPhoneFragment;
import com.lorvivel.dashboard.fragment.login.SdkPermissionsFragment;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.networkproxy.data.response.AuthResponse;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.api.ApiRequestContext;
import com.lorvivel.api.AuthResultCallback;
import com.lorvivel.api.AuthenticateRequest;
import com.lorvivel.api.AuthorizeRequest;
import com.lorvivel.api.AuthRequest;
import com.lorvivel.api.LorvivelManager2;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is where the SDK and the Dashboard authentication logic is wrapped together.
 * It manages the Dashboard fragments (UI) and uses them in different modes as part of the SDK
 * authentication flow.
 */
public class AppAuthenticationActivity extends AppCompatActivity implements LoginFlowListener {

    /**
     * Permissions of the authorized app. setAuthorizedApp sets this from
     * authorizedApp.mPermissions, persistAuthorization writes it back, and finishWithSuccess
     * serializes it, so it must be non-null by the time the flow succeeds.
     */
    private ArrayList<Permission> permissions;
    /**
     * Stays null until setAuthorizedApp runs. While it is null, isThirdPartyApp returns false and
     * the event-definition branch of authReceiver ignores every broadcast.
     */
    private AuthorizedAppData authorizedApp;
    /**
     * This is set to the current fragment manager
     */
    protected FragmentManager fragmentManager;
    /**
     * This is set to the current authentication mode
     */
    protected Mode mode;

    /**
     * Every flow starts in Mode.Init, so the startAuthFlow call from onCreate shows the
     * permissions screen first.
     */
    public AppAuthenticationActivity() {
        fragmentManager = getSupportFragmentManager();
        mode = Mode.Init;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvivel_sdk_login_activity);

        // Without an intent there are no app credentials to read, so the activity logs a malformed
        // intent and closes.
        if(getIntent() != null){
            if(!NetworkUtils.isWeaveApp(this)) {
                LorvivelUtils.resizeDialog(this);
            }
            // The receiver is registered before startAuthFlow runs, so it is already listening
            // when the first screen appears.
            IntentFilter intentFilter = new IntentFilter(new IntentFilter("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE"));
            intentFilter.addAction("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED");
            intentFilter.addAction("com.lorvivel.android.ACTION_AUTHENTICATION_PHONE");
            intentFilter.addAction("com.lorvivel.android.ACTION_AUTHENTICATION_CONFIRMATION");
            intentFilter.addAction("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");

            // These actions come from this app's own commands.
            LorvivelUtils.registerAppReceiver(this, authReceiver, intentFilter);
            startAuthFlow();
        }else{
            Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.EXCEPTION,
                    "AppAuthenticationActivity", "onCreate()", "Malformed Intent");
            finish();
        }

    }

    /**
     * on receive may occur when we are on future fragments stack, so it will behave differently if the current fragment is not the
     * authentication tree one.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE")) {
                // Server authentication starts only when the command layer reports completion.
                // loginUser reads authorizedApp.mAppId, so setAuthorizedApp must already have run.
                loginUser();
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_PHONE")) {
                // Phone registered -> landing to confirmation screen
                AppAuthenticationActivity.this.hideProgress();
                Bundle bundle = new Bundle();
                bundle.putString("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN",
                        intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"));
                // The phone-identifying token becomes the confirmation screen's token argument.
                // showConfirmPhone stores it under the confirmation-token key, and only when it is
                // non-empty.
                AppAuthenticationActivity.this.showConfirmPhone(
                        intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"));
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_CONFIRMATION")) {
                // If the confirmation screen is already visible and the mode agrees, the token is
                // handed to that screen instead of stacking a second copy. Otherwise a new
                // confirmation screen is pushed with the token.
                if (fragmentManager.findFragmentById(R.id.login_activity_fragments_container) instanceof ConfirmPhoneFragment
                        && mode == Mode.ConfirmPhone) {
                    ((ConfirmPhoneFragment) fragmentManager.findFragmentById(R.id.login_activity_fragments_container))
                            .setConfirmationToken(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN"));
                } else {
                    AppAuthenticationActivity.this.hideProgress();
                    // Phone registered -> landing to confirmation screen
                    AppAuthenticationActivity.this.showConfirmPhone(
                            intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN"));
                }
            } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE")) {
                // Only a broadcast naming the package being authorized finishes the flow.
                // Broadcasts for other packages are ignored, as is any broadcast that arrives
                // before setAuthorizedApp.
                if(authorizedApp != null && authorizedApp.mPackageName.equals(intent.getStringExtra("com.lorvivel.android.EXTRA_PACKAGE"))) {
                    finishLoginSuccessfully();
                }
            } else if(action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED")) {
                // The failure intent goes to the visible login fragment, which decides how to
                // react. The cast treats the container's fragment as a BaseLoginFragment.
                BaseLoginFragment f = (BaseLoginFragment)
                        fragmentManager.findFragmentById(R.id.login_activity_fragments_container);
                if (f != null) {
                    f.handleIntent(intent);
                }
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stops calling into this
        // activity once it is destroyed.
        unregisterReceiver(authReceiver);
        super.onDestroy();
    }

    /**
     * Handling a click on back button
     */
    @Override
    public void onBackPressed() {
        // Letting the current fragment first to handle the back press.
        Fragment f = fragmentManager.findFragmentById(R.id.login_activity_fragments_container);
        if (f != null && f instanceof BaseLoginFragment) {
            if (((BaseLoginFragment) f).handleBackPressed()) {
                // The fragment handled the back press on its own, ignoring the outer click on the
                // back button of the phone.
                return;
            }
        }

        // Each screen shown adds exactly one back-stack entry, so the entry count equals the
        // number of screens stacked. A count of one means only the first screen is left, so going
        // back cancels the whole flow with error code 5.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            if (fragmentManager.getBackStackEntryCount() == 1) {
                // Login was canceled by the click on the back button
                AnalyticsTracker.getInstance().trackEvent(AppAuthenticationActivity.this, "Welcome Flow", "Login", "Failed to Login");
                finishWithFailure(5);
            } else if (fragmentManager.getBackStackEntryCount() == 2 &&
                    mode == Mode.SDKChangePhone) {
                // Back button clicked while being on SDK change phone screen.
                // Removing SDK change screen
                fragmentManager.popBackStackImmediate();
                // And starting a new Login screen
                Bundle arguments = new Bundle();
                // The phone number from the launching intent pre-fills the new phone-entry screen.
                // After the pop above, pushing this screen brings the count back to two, with the
                // mode set to LoginPhone.
                arguments.putString("com.lorvivel.android.EXTRA_PHONE_NUMBER",
                        getIntent().getExtras().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER"));
                showFragmentWithArguments(new AuthenticationFragment(), Mode.LoginPhone,
                        arguments);
            } else {
                // The mode is stepped back before the pop, so it already describes the screen that
                // becomes visible.
                goToPreviousMode();
                // Popping the last screen
                fragmentManager.popBackStackImmediate();
            }
        } else {
            // No extra fragments in stack, finish the activity
            super.onBackPressed();
        }
    }

    @Override
    public void failAuthentication(int errorCode) {
        // Fragments and the server callbacks end the flow through this method (the callbacks use
        // code 2). The code is tracked and then becomes the activity result.
        AnalyticsTracker.getInstance().trackEvent(AppAuthenticationActivity.this, "Welcome Flow",
                "Login",  "Failed to Login");
        finishWithFailure(errorCode);
    }

    /**
     * Going to the previous mode of the loginFlow, according to the current one.
     */
    protected void goToPreviousMode() {
        // Mode.values()[mode.ordinal()] yields the current mode itself. Modes with no case below,
        // such as Init and SDKPermissionsScreen, keep their value.
        Mode md = Mode.values()[mode.ordinal()];
        switch (md) {
            case LoginPhone:
                mode = Mode.SDKPermissionsScreen;
                break;
            case ConfirmPhone:
                // The screen below the confirmation screen depends on the first
                // AuthenticationFragment's answer. If it reports an existing account, the mode
                // becomes CreateAccount, otherwise LoginPhone.
                mode = hasExistingAccount() ? Mode.CreateAccount : Mode.LoginPhone;
                break;
            case CreateAccount:
                mode = Mode.SDKPermissionsScreen;
                break;
            case SDKChangePhone:
                mode = Mode.LoginPhone;
                break;
            default:
                break;
        }
    }

    @Override
    public void startAuthFlow() {
        // Only LoginPhone, ConfirmPhone and Init do anything here. Every other mode falls through
        // without showing a screen.
        Mode md = Mode.values()[mode.ordinal()];
        switch (md) {
            case LoginPhone:
                showFragment(new AuthenticationFragment(), Mode.LoginPhone);
                break;
            case ConfirmPhone:
                // hideProgress casts the container's current fragment and calls setLoading on it,
                // so a login fragment must already be shown when this case runs.
                hideProgress();
                showConfirmPhone(null);
                break;
            case Init:
                Bundle bundle = getIntent().getExtras();

                // A missing extras bundle closes the activity without logging, unlike the
                // malformed-value check below.
                if (bundle == null) {
                    finish();
                    break;
                }
                String appId = bundle.getString("com.lorvivel.android.EXTRA_APP_ID");
                String appHashKey = bundle.getString("com.lorvivel.android.EXTRA_APP_HASH_KEY");
                String appSecrete = bundle.getString("com.lorvivel.android.EXTRA_APP_SECRET");
                String phone = bundle.getString("com.lorvivel.android.EXTRA_PHONE_NUMBER");

                // All four values are required. If any of them is null or empty, a malformed
                // intent is logged and the activity closes before any screen is shown.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appHashKey) || TextUtils.isEmpty
                        (appSecrete) || TextUtils.isEmpty(phone)) {
                    Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.EXCEPTION,
                            "AppAuthenticationActivity", "onCreate()", "Malformed Intent");
                    finish();
                    return;
                }

                // The four validated values are copied under the same keys into a fresh Bundle,
                // which becomes the permissions screen's arguments.
                Bundle arguments = new Bundle();
                arguments.putString("com.lorvivel.android.EXTRA_APP_ID", appId);
                arguments.putString("com.lorvivel.android.EXTRA_APP_HASH_KEY", appHashKey);
                arguments.putString("com.lorvivel.android.EXTRA_APP_SECRET", appSecrete);
                arguments.putString("com.lorvivel.android.EXTRA_PHONE_NUMBER", phone);
                showFragmentWithArguments(new SdkPermissionsFragment(), Mode.SDKPermissionsScreen,
                        arguments);

                break;
            default:
                break;
        }
    }

    /**
     * Uses add rather than replace, so earlier screens stay in the fragment manager, where
     * getPhoneNumber and hasExistingAccount find them. Each call adds one back-stack entry, which
     * onBackPressed counts.
     */
    protected void showFragment(BaseLoginFragment fragment, Mode m) {
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        // The host is set before the transaction, so the fragment already has its listener when it
        // attaches.
        fragment.setHost(this);
        fragmentTransaction.setCustomAnimations(R.anim.lorvivel_sdk_fade_in,
                R.anim.lorvivel_sdk_fade_out);
        fragmentTransaction.add(R.id.login_activity_fragments_container, fragment);
        // The activity is paused when it goes to the background,i.e. onPause is called(for
        // instance during home button press).Therefore onSaveInstanceState is called in order to
        // save the current fragment state and onResume is then called when the activity is resumed.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        // The mode changes as soon as the commit is scheduled, but the fragment itself appears
        // later because the transaction runs asynchronously.
        mode = m;
    }

    /**
     * Works like showFragment, but attaches the arguments bundle before the commit so the fragment
     * can read it once created.
     */
    protected void showFragmentWithArguments(BaseLoginFragment fragment, Mode m, Bundle bundle) {
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragment.setHost(this);
        fragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.lorvivel_sdk_fade_in,
                R.anim.lorvivel_sdk_fade_out);
        fragmentTransaction.add(R.id.login_activity_fragments_container, fragment);
        // The activity is paused when it goes to the background,i.e. onPause is called(for
        // instance during home button press).Therefore onSaveInstanceState is called in order to
        // save the current fragment state and onResume is then called when the activity is resumed.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        mode = m;
    }

    /**
     * Getting the phone number as entered by the user, or null if no phone provided yet.
     */
    public String getPhoneNumber() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return null;
        }
        // Only the authentication fragment can set the user phone at this point.
        for (int i = 0; i < fragments.size(); i++) {
            if (!(fragments.get(i) instanceof AuthenticationFragment)) {
                continue;
            }
            String blobUserPhone = ((AuthenticationFragment) fragments.get(i)).getPhoneNumber();
            if (!TextUtils.isEmpty(blobUserPhone)) {
                return blobUserPhone;
            }
        }
        return null;
    }

    /**
     * Whether the first authentication fragment reports an existing account.
     */
    private boolean hasExistingAccount() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return false;
        }
        // Only the first AuthenticationFragment is asked; later ones are never checked. If no such
        // fragment exists, the result is false.
        for (int i = 0; i < fragments.size(); i++) {
            if (!(fragments.get(i) instanceof AuthenticationFragment)) {
                continue;
            }
            boolean hasExisitingAccount = ((AuthenticationFragment) fragments.get(i)).
                    hasExistingAccount();
            return hasExisitingAccount;
        }
        return false;
    }

    /**
     * Change the login mode of the activity
     */
    @Override
    public boolean changeMode(Mode newMode) {
        // Returns true only when newMode differs from the current mode. An equal mode leaves the
        // state untouched and returns false.
        if (mode != newMode) {
            mode = newMode;
            return true;
        }
        return false;
    }

    /**
     * Get the current login mode of the activity
     */
    @Override
    public Mode getMode() {
        return mode;
    }

    protected void loginUser() {

        // The app id comes from authorizedApp, while the secret and hash key come from the
        // launching intent. The field permissions is converted for the request by
        // Permission.getPermissionArrayForAuthentication.
        AuthRequest baseRequestData = new AuthRequest (authorizedApp.mAppId,
                getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_SECRET"),
                getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_HASH_KEY"),
                "android",
                Permission.getPermissionArrayForAuthentication(permissions));

        final AuthenticateRequest authRequest = new AuthenticateRequest(
                new ApiRequestContext(this, ServerConfig.getApiServer(getApplicationContext()), 1, new AuthResultCallback() {

                    @Override
                    public void onResultSuccess(BaseResponseData result, Object resultData) {
                        Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK,
                                "AppAuthenticationActivity", "onUserLoggedIn()", "SUCCESS");
                        if (result instanceof AuthResponse) {
                            AuthResponse authResult = (AuthResponse) result;
                            if (authResult.d != null) {
                                // If the response has no d.c() value, the flow falls through to
                                // the authorize request with the app's stored permissions instead
                                // of completing.
                                if (TextUtils.isEmpty(authResult.d.c())) {
                                    requestPermissionApproval(authorizedApp.mPermissions);
                                    return;
                                }
                                // Only this app's own package stores d.c() as the SDK-wide access
                                // token. Every app, third party or not, gets d.b() saved under its
                                // app id, which finishWithSuccess later returns as the token.
                                if (!isThirdPartyApp()) {
                                    SdkPreferences.getInstance(getApplicationContext()).setAccessToken(authResult.d
                                            .c());
                                }
                                SdkPreferences.getInstance(getApplicationContext())
                                        .putString(authorizedApp.mAppId, authResult.d.b());
                                persistAuthorization();
                                sendAuthCompleteBroadcast(authResult.d.b(), authResult.d.c());
                            }
                        }
                    }

                    @Override
                    public void onResultError(String errorMessage, Object data) {
                        Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK,
                                "AppAuthenticationActivity", "onUserLoggedIn()", "FAILED: " + errorMessage);
                        // For this app's own package, a failure retries through the authorize
                        // request. For a third-party app, the access token is cleared and the flow
                        // ends with code 2.
                        if (!isThirdPartyApp()) {
                            requestPermissionApproval(authorizedApp.mPermissions);
                        }
                        else {
                            // Third party app: not requesting permissions approval
                            SdkPreferences.getInstance(getApplicationContext()).setAccessToken(null);
                            failAuthentication(2);
                        }

                    }
                }),
                baseRequestData);

        authRequest.send();
    }

    @Override
    public void requestPermissionApproval(ArrayList<Permission> permissions) {
        // Unlike loginUser, this reads the app id from the launching intent and sends the
        // permissions parameter, not the field. The two calls in this class pass
        // authorizedApp.mPermissions.
        AuthRequest baseRequestData = new AuthRequest (getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_ID"),
                getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_SECRET"),
                getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_HASH_KEY"),
                "android", Permission
                .getPermissionArrayForAuthentication(permissions));

        final AuthorizeRequest authRequest = new AuthorizeRequest(
                new ApiRequestContext(this, ServerConfig.getApiServer(getApplicationContext()), 1, new AuthResultCallback() {

                    @Override
                    public void onResultSuccess(BaseResponseData result, Object resultData) {
                        Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK,
                                "AppAuthenticationActivity", "onPermissionsApprovedByUser()", "SUCCESS");
                        if (result instanceof AuthResponse) {
                            AuthResponse authResult = (AuthResponse) result;
                            // Success mirrors loginUser, except there is no check for an empty
                            // d.c(), so this path never loops back into another authorize request.
                            if (authResult.d != null) {
                                if (!isThirdPartyApp()) {
                                    SdkPreferences.getInstance(getApplicationContext()).setAccessToken(authResult.d
                                            .c());
                                }
                                SdkPreferences.getInstance(getApplicationContext())
                                        .putString(authorizedApp.mAppId, authResult.d.b());
                                persistAuthorization();
                                sendAuthCompleteBroadcast(authResult.d.b(), authResult.d.c());
                            }
                        }
                    }

                    @Override
                    public void onResultError(String errorMessage, Object data) {
                        Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK,
                                "AppAuthenticationActivity", "onPermissionsApprovedByUser()", "FAILED: " + errorMessage);
                        // Deleting the current stored app authentication
                        SdkPreferences.getInstance(getApplicationContext())
                                .putString(authorizedApp.mAppId, null);
                        // The access token is cleared only for this app's own package. The value
                        // stored under the app id was already cleared above, for every app.
                        if (!isThirdPartyApp()) {
                            SdkPreferences.getInstance(getApplicationContext()).setAccessToken(null);
                        }
                        BaseLoginFragment f = (BaseLoginFragment)
                                fragmentManager.findFragmentById(R.id.login_activity_fragments_container);
                        // A missing access token is handled by the permissions screen itself.
                        if (errorMessage
                                .equalsIgnoreCase("access_token_missing") &&
                                f instanceof SdkPermissionsFragment) {
                            ((SdkPermissionsFragment) f).onAccessTokenMissing(permissions);
                        } else {
                            // Any other error, or a missing token while a different screen is
                            // visible, logs out through LorvivelManager2 and ends the flow with
                            // code 2.
                            LorvivelManager2.getInstance().logout(AppAuthenticationActivity.this);
                            failAuthentication(2);
                        }
                    }
                }),
                baseRequestData);

        authRequest.send();
    }


    /**
     * Save the granted permissions data to database
     */
    private void persistAuthorization() {
        // Writes the field permissions back onto authorizedApp, so the saved row carries the list
        // used in the request. It then starts CommandService with command 51 as an intent extra.
        authorizedApp.mPermissions = permissions;
        AuthorizedAppsTableHandler.getInstance().save(this, authorizedApp);
        Intent lorvivelCommandServiceIntent = new Intent(this, CommandService.class);
        lorvivelCommandServiceIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 51);
        startService(lorvivelCommandServiceIntent);
    }

    /**
     * Broadcasts the completed authentication, or asks for the location permission.
     *
     * @param token
     * @param sdkToken
     */
    private void sendAuthCompleteBroadcast(String token, String sdkToken) {
        // NetworkUtils.isWeaveReady decides whether to announce success or to ask for the
        // fine-location permission instead.
        if (NetworkUtils.isWeaveReady(AppAuthenticationActivity.this)) {
            Intent addAppSuccessIntent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP");
            addAppSuccessIntent.putExtra("com.lorvivel.android.AUTHORIZED_APP", authorizedApp.mPackageName);
            addAppSuccessIntent.putExtra("com.lorvivel.android.EXTRA_TOKEN", token);
            addAppSuccessIntent.putExtra("com.lorvivel.android.EXTRA_SDK_TOKEN", sdkToken);
            addAppSuccessIntent.putExtra("com.lorvivel.android.EXTRA_APP_ID", authorizedApp.mAppId);
            addAppSuccessIntent.setPackage(authorizedApp.mPackageName);
            // setComponent targets LorvivelReceiver in this package, making the broadcast
            // explicit. The authorized package name, both tokens and the app id travel as extras.
            addAppSuccessIntent.setComponent(new ComponentName(AppAuthenticationActivity.this, LorvivelReceiver.class));
            AppAuthenticationActivity.this.sendBroadcast(addAppSuccessIntent);
            // A third-party app finishes here. This app's own package stays open until
            // authReceiver sees ACTION_EVENT_DEFINITION_DONE for its package.
            if (isThirdPartyApp()) {
                finishLoginSuccessfully();
            }
        }
        else {
            // If openPermissionDialog returns false, reportAuthFailure runs at once. Otherwise
            // that call is left to onRequestPermissionsResult, which makes it after every result.
            if (!StateAlertManager.getInstance().openPermissionDialog(AppAuthenticationActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                reportAuthFailure();
            }
        }
    }

    @Override
    public void setAuthorizedApp(AuthorizedAppData authorizedApp) {
        // permissions shares the app's list object, so a change made through either reference is
        // seen by both. A null argument throws on the next line.
        this.authorizedApp = authorizedApp;
        permissions = authorizedApp.mPermissions;
    }

    @Override
    public AuthorizedAppData getAuthorizedApp() {
        return authorizedApp;
    }

    public boolean isThirdPartyApp() {
        // Compares the authorized app's package with this app's own package name. With no
        // authorized app yet, this returns false, so the own-package branches run.
        return authorizedApp != null && !authorizedApp.mPackageName.equals(getPackageName());
    }

    /**
     * Hides progress bar and re-enables the fragment
     */
    protected void hideProgress() {
        ((BaseLoginFragment)
                fragmentManager.findFragmentById(R.id.login_activity_fragments_container))
                .setLoading(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // Location handling runs only for request code 1789, and only for entries where
        // ACCESS_FINE_LOCATION was granted. grantResults is read at the same index as permissions.
        if (requestCode == 1789) {
            for(int i = 0; i < permissions.length; i++) {
                if((grantResults[i] == PackageManager.PERMISSION_GRANTED) && (Manifest.permission.ACCESS_FINE_LOCATION.equals
                        (permissions[i]))) {
                    LocationHelper.getInstance().requestLocationUpdate(this, BasePriority.PriorityLevel.PRIORITY_HIGH_ACCURACY);
                    // Removing the location permission notification
                    StateAlertManager.getInstance().removeNotification(this,
                            Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        }
        // reportAuthFailure runs after every result, whatever the request code or grant, and only
        // then does the superclass handle the result.
        reportAuthFailure();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void finishLoginSuccessfully() {
        // A third-party app also triggers notifyDisabledSensors before the success result is
        // built.
        if (isThirdPartyApp()) {
            SensorsManager.getInstance().notifyDisabledSensors(getApplicationContext());
        }
        AnalyticsTracker.getInstance().trackEvent(AppAuthenticationActivity.this, "Welcome Flow", "Login", "Login finished successfully");
        finishWithSuccess();
    }

    /**
     * Does nothing for a third party app; otherwise hands the app id to the manager.
     */
    private void reportAuthFailure() {
        // For this app's own package, resetAndRefresh receives authorizedApp.mAppId, so
        // setAuthorizedApp must have run by this point.
        if(isThirdPartyApp()) {
            return;
        }

        LorvivelManager2.getInstance().resetAndRefresh(getApplicationContext(), authorizedApp.mAppId);

    }

    /**
     * Protected factory used by showConfirmPhone. A subclass can override it to supply a different
     * ConfirmPhoneFragment.
     */
    protected ConfirmPhoneFragment createConfirmPhoneFragment() {
        return new ConfirmPhoneFragment();
    }

    /**
     * Show the confirmation phone screen
     */
    protected void showConfirmPhone(String token) {
        Bundle bundle = new Bundle();
        // A phone number typed into an AuthenticationFragment takes priority. For example, if the
        // user entered a new number it is used; otherwise the intent's original number is used.
        String phoneNumber = getPhoneNumber();
        bundle.putString(
                "com.lorvivel.android.EXTRA_PHONE_NUMBER",
                TextUtils.isEmpty(phoneNumber) ?
                        getIntent().getExtras().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER") :
                        phoneNumber);
        // A null or empty token is left out of the bundle, as happens when startAuthFlow's
        // ConfirmPhone case passes null.
        if (!TextUtils.isEmpty(token)) {
            bundle.putString("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN", token);
        }
        showFragmentWithArguments(createConfirmPhoneFragment(), Mode.ConfirmPhone, bundle);
    }

    /**
     * Close the activity with a successful result carrying the access token and the user id
     */
    public void finishWithSuccess() {
        AnalyticsTracker.getInstance().trackEvent(this, "Authentication success", getAnalyticsVersion());

        // Each permission becomes its JSON string, so a list of two permissions yields two
        // strings. The loop requires permissions to be non-null.
        ArrayList<String> mRequestedDataPermissions = new ArrayList<>();
        for(int i = 0; i < permissions.size(); i++) {
            mRequestedDataPermissions.add(permissions.get(i).toJson().toString());
        }
        // The token is the d.b() value saved under the app id by a successful response, not the
        // SDK-wide access token.
        AuthenticateData authenticateData = new AuthenticateData(
                SdkPreferences.getInstance(this).getString(authorizedApp.mAppId),
                SdkPreferences.getInstance(this).getLorvivelId(),
                mRequestedDataPermissions);

        // One copy of the result goes as an explicit broadcast to LorvivelReceiver carrying the
        // full AuthenticateData. A second intent carrying only the token and user id becomes the
        // activity result.
        Intent sdkAuthSuccessfulIntent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
        sdkAuthSuccessfulIntent.putExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", authenticateData);
        sdkAuthSuccessfulIntent.setComponent(new ComponentName(AppAuthenticationActivity.this, LorvivelReceiver.class));
        AppAuthenticationActivity.this.sendBroadcast(sdkAuthSuccessfulIntent);

        Intent data = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
        data.putExtra("com.lorvivel.android.EXTRA_TOKEN", authenticateData.getAccessToken());
        data.putExtra("com.lorvivel.android.EXTRA_USER_LORVIVEL_ID", authenticateData.getLorvivelUserId());
        data.setComponent(new ComponentName(AppAuthenticationActivity.this, LorvivelReceiver.class));

        // The login time is recorded before the result is set and the activity finishes.
        SdkPreferences.getInstance(this).setLoginTime(System.currentTimeMillis());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Close the activity with a requested errorCode to represent the entire login flow
     */
    public void finishWithFailure(int errorCode) {
        AnalyticsTracker.getInstance().trackEvent(this, "Authentication failed",
                getAnalyticsVersion());

        // This broadcast sets no component, unlike the success broadcast. It carries the int error
        // code under the same data key that the success broadcast uses for AuthenticateData.
        Intent failureIntent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_FAILED");
        failureIntent.putExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", errorCode);
        sendBroadcast(failureIntent);

        // The error code itself is used as the result code. Activity.RESULT_OK is -1 and
        // RESULT_CANCELED is 0, so the codes used here, 2 and 5, stay distinct from both.
        setResult(errorCode);
        finish();
    }

    @Override
    public String getAnalyticsVersion() {
        // A fixed label sent with both the success and the failure analytics events.
        return "Authentication Version1";
    }
}
