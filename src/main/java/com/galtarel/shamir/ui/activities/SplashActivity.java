/*
 * Shows a splash screen while Firebase Remote Config is fetched, then chooses the next screen from
 * stored preferences and an optional Firebase dynamic link. afterInit starts the fetch only when
 * the network is available; otherwise a dialog offers retry or exit. Two handlers bound the wait:
 * a five-second fallback timer navigates if fetch handling has not started, and after a fast fetch
 * the splash is padded out to splashDelay milliseconds. Navigation first resolves any pending
 * dynamic link, then branches on the token, tutorial, questionnaire and movie flags, and every
 * target screen finishes this activity. onDestroy clears both handlers' pending callbacks.
 */
package com.galtarel.shamir.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.FirebaseAnalyticsManager;
import com.galtarel.shamir.ui.activities.launch.BrandSelectionActivity;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.MovieActivity;
import com.galtarel.shamir.ui.activities.launch.OnBoardingActivity;
import com.galtarel.shamir.ui.activities.launch.QuestionnaireActivity;
import com.galtarel.shamir.ui.interfaces.I_AlertDialogCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends BaseActivity {
    private static final String DEEP_LINK_OPEN_BOOK_NOW_PAGE = "book";
    private static final String DEEP_LINK_OPEN_REPORT_PAGE = "report";
    private static final String DEEP_LINK_OPEN_PAGE = "open=";
    private static final String DEEP_LINK_BRAND_ID = "brand_id=";
    /**
     * Fallback limit in milliseconds: startSplashTimer navigates after this long unless
     * doAfterResponseFromWS has already set isLoadingDataComplete.
     */
    private static final int SPLASH_TIME_LIMIT = 5000;                              //5 sec
    private Handler mSplashTimeHandler;
    private TextView mTvVersionName;
    private TextView mTvVersionCodeName;
    private TextView mTvQa;
    private GifImageView mGifImageView;
    /**
     * Read from the launch intent in getIntentExtras and passed on to MainActivity only by
     * goToMainActivity.
     */
    private boolean isFromReportNotification = false;
    /**
     * Reset to false in beforeInit; when true, continueNavigateToActivity ignores every other flag
     * and opens the questionnaire.
     */
    public static boolean isTesting;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Minimum time the splash stays visible, measured from mStartTime; for example, a fetch that
     * ends at 1200 ms waits another 1800 ms before navigating.
     */
    private long splashDelay = 3000;
    private Handler mTotalTimeHandler;
    private long mStartTime = 0;
    /**
     * Set by every fetch outcome, whether success, failure or cancel, so a failed fetch still lets
     * the splash move on.
     */
    private boolean isRemoteConfigReady = false;
    /**
     * Guards doAfterResponseFromWS so that only its first call schedules navigation, and tells the
     * fallback timer that fetch handling has already begun.
     */
    private boolean isLoadingDataComplete = false;

    @Override
    protected int setLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void beforeInit() {
        // Recorded before any other setup so that calcTotalSplashTime counts the whole time the
        // splash has been open.
        mStartTime = System.currentTimeMillis();
        isTesting = false;
        mSplashTimeHandler = new Handler();
        mTotalTimeHandler = new Handler();
        getIntentExtras();
        setTheme(R.style.AppTheme_NoActionBar);
    }

    private void getIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Only the presence of this key matters; its value is ignored, and its presence
            // records in preferences that the user cancelled the GPS notification.
            if (intent.getExtras().containsKey("isFromGpsNotification")) {
                SecurePreferences.getInstance().setUserCancelGpsNotification(true);
            }

            if (intent.getExtras().containsKey("isFromReportNotification")) {
                isFromReportNotification = intent.getExtras().getBoolean("isFromReportNotification", false);
            }
        }
    }

    private void setSplashAnimationIfNeeded() {
    }


    @Override
    protected void init() {
        mTvVersionName = (TextView) findViewById(R.id.tvVersion);
        mTvVersionCodeName = (TextView) findViewById(R.id.tvVersionCodeName);
        mTvQa = (TextView) findViewById(R.id.tvQa);
        mGifImageView = (GifImageView) findViewById(R.id.gifImageView);
    }

    @Override
    protected void afterInit() {
        // Must run before getDataFromWsAndCheckIfNetworkAvailable, because doWSConnection uses
        // mFirebaseRemoteConfig, which is assigned here.
        initRemoteConfig();
        printVersionName();
        sendFirebaseEventIfNeeded();
        getDataFromWsAndCheckIfNetworkAvailable();
    }

    private void initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
    }

    private void getDataFromWsAndCheckIfNetworkAvailable() {
        // Without a network neither the timer nor the fetch starts; the dialog's retry button
        // calls this method again.
        if (GeneralMethods.isNetworkAvailable(this)) {
            startSplashTimer();
            doWSConnection();
        } else {
            showNetworkDialog();
        }
    }

    private void startSplashTimer() {
        mTotalTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoadingDataComplete == false) {
                    navigateToActivity();
                }
            }
        }, SPLASH_TIME_LIMIT);
    }

    private void doWSConnection() {
        mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        // A cache expiration of zero seconds treats any cached values as stale, so each launch
        // asks the server for fresh values.
        long cacheExpiration = 0;
        // The listeners are registered with this activity, so the Tasks API drops them when the
        // activity stops. On failure, onFailure and onComplete both run, and the
        // isLoadingDataComplete guard keeps the second call from navigating again.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        isRemoteConfigReady = true;
                        doAfterResponseFromWS();
                    }
                })
                .addOnCanceledListener(this, new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        isRemoteConfigReady = true;
                        doAfterResponseFromWS();
                    }
                })
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values are activated only on success; after a failure the
                            // previously active values stay in effect.
                            mFirebaseRemoteConfig.activateFetched();
                        }

                        isRemoteConfigReady = true;
                        doAfterResponseFromWS();
                    }
                });
    }

    private void doAfterResponseFromWS() {
        // Runs only once, after the fetch has finished. If at least splashDelay has passed it
        // navigates at once; otherwise it waits for the rest of the delay.
        if (isRemoteConfigReady && !isLoadingDataComplete) {
            isLoadingDataComplete = true;

            long totalTime = calcTotalSplashTime();
            if (totalTime >= splashDelay) {
                navigateToActivity();
            } else {
                continueWithRemainingSplashAnimation();
            }
        }
    }

    private long calcTotalSplashTime() {
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - mStartTime;
        return totalTime;
    }

    private void continueWithRemainingSplashAnimation() {
        // Example: with splashDelay 3000 and 1200 ms elapsed, navigation is posted 1800 ms later.
        long remainingTimeSplash = splashDelay - calcTotalSplashTime();
        mSplashTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToActivity();
            }
        }, remainingTimeSplash);
    }

    /*
    * When internet connection is unavailable dialog is shown
    * */
    private void showNetworkDialog() {
        showCustomAlertDialog(R.string.dialog_title_no_network, R.string.dialog_message_no_network,
                R.string.try_again, R.string.exit_app, false, new I_AlertDialogCallback() {
                    @Override
                    public void onPositiveButtonCallback(DialogInterface di) {
                        getDataFromWsAndCheckIfNetworkAvailable();
                    }

                    @Override
                    public void onNegativeButtonCallback(DialogInterface di) {
                        // From API level 21, finishAndRemoveTask also removes the task from the
                        // recent-apps list; older versions only finish the activity.
                        if (Build.VERSION.SDK_INT >= 21) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /*
    * Sending analytics event for the first time a user open the app
    * */
    private void sendFirebaseEventIfNeeded() {
        // The flag is stored before the event is logged, so the "FirstTime" event is sent only
        // while the preference is still false.
        if (SecurePreferences.getInstance().isSplashActivitySeen() == false) {
            SecurePreferences.getInstance().setSplashActivitySeen(true);
            FirebaseAnalyticsManager.getInstance().logEvent("Splash", "FirstTime", "Open");
        } else {
            Logger.Log("");
        }
    }

    /*
    * Print version name in the splash screen
    * */
    private void printVersionName() {
        // The version name view is always hidden, the QA label is shown only for QA builds, and
        // the code-name view shows a fixed string.
        mTvVersionName.setVisibility(View.INVISIBLE);
        if (ShamirApplication.getInstance().isQaVersion()) {
            mTvQa.setVisibility(View.VISIBLE);
        } else {
            mTvQa.setVisibility(View.GONE);
        }
        mTvVersionCodeName.setText("1.7.5");
    }


    /*
    * In order to support deep link
    * */
    private void navigateToActivity() {
        // Navigation always waits for this asynchronous lookup. Success without link data and a
        // failed lookup both continue with a null deep link, so the stored-state flow still runs.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        continueNavigateToActivity(deepLink);
                        Logger.Log("");
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Logger.Log("");
                        continueNavigateToActivity(null);
                    }
                });

    }

    /*
    * Opens the next screen according to the stored user state
    * and the deep link, if there is one.
    * */
    private void continueNavigateToActivity(Uri deepLink) {
        boolean hasToken = SecurePreferences.getInstance().hasToken();
        boolean hasTutorialBeenShown = SecurePreferences.getInstance().hasTutorialBeenShown();
        boolean isMovieShown = SecurePreferences.getInstance().isMovieShown();
        boolean isQuestionnaireFilled = SecurePreferences.getInstance().isQuestionnaireFilled();
        SecurePreferences.getInstance().isSignUpCouponFilled();

        // The checks run in priority order: the isTesting flag, then a deep link with path
        // segments, then the stored user state.
        if (isTesting) {
            goToQuestionnaire();
        } else if (deepLink != null) {
            //if navigated with deep link user should be navigated to the relevant activity
            if (deepLink.getPathSegments() != null && deepLink.getPathSegments().size() > 0) {
                List<String> deepList = deepLink.getPathSegments();
                String openPageStr = null;
                String brandIdStr = null;
                // Scans every path segment for the "open=" and "brand_id=" prefixes, and a later
                // match overwrites an earlier one. For example, the path /open=report/brand_id=12
                // gives openPageStr "report" and brandIdStr "12".
                for (int i = 0; i < deepList.size(); i++) {
                    String currDeepLinkString = deepList.get(i);
                    if (currDeepLinkString != null) {
                        if (currDeepLinkString.startsWith(DEEP_LINK_OPEN_PAGE)) {
                            openPageStr = currDeepLinkString.replaceAll(DEEP_LINK_OPEN_PAGE, "");
                        }

                        if (currDeepLinkString.startsWith(DEEP_LINK_BRAND_ID)) {
                            brandIdStr = currDeepLinkString.replaceAll(DEEP_LINK_BRAND_ID, "");
                        }
                    }
                }

                // Stays -1 when the brand segment is missing or does not parse, so the brandId >=
                // 0 check below skips storing it.
                int brandId = -1;
                if (hasToken) {
                    // With a token, "report" and "book" open MainActivity on that page; any other
                    // page value, or none, falls back to the usual tutorial, questionnaire and
                    // main flow.
                    if (isValidString(openPageStr)) {
                        switch (openPageStr) {
                            case DEEP_LINK_OPEN_REPORT_PAGE:
                                openMainActivityOnReportPage();
                                break;

                            case DEEP_LINK_OPEN_BOOK_NOW_PAGE:
                                openMainActivityOnBookNowPage();
                                break;

                            default:
                                navigateToActivityWithToken(hasTutorialBeenShown, isQuestionnaireFilled);
                                break;
                        }
                    } else {
                        navigateToActivityWithToken(hasTutorialBeenShown, isQuestionnaireFilled);
                    }
                } else {
                    //no token
                    if (brandIdStr != null && isValidString(brandIdStr)) {
                        try {
                            // A non-numeric value throws NumberFormatException, which is caught,
                            // leaving brandId at -1.
                            brandId = Integer.parseInt(brandIdStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    //Valid brand id
                    if (brandId >= 0 && GeneralMethods.isOjoliVersion()) {
                        int localBranId = SecurePreferences.getInstance().getBrandId();
                        if (localBranId <= 0) {
                            SecurePreferences.getInstance().setBrandId(brandId);
                        }
                    }

                    navigateToActivityWithNoToken(isMovieShown);
                }
            } else {
                // A deep link with no path segments is treated the same as having no link.
                navigateToActivityNotFromDeepLink(hasToken, hasTutorialBeenShown, isQuestionnaireFilled, isMovieShown);
            }
        } else {
            //app is not from deep link
            navigateToActivityNotFromDeepLink(hasToken, hasTutorialBeenShown, isQuestionnaireFilled, isMovieShown);
        }
    }


    private void navigateToActivityNotFromDeepLink(boolean hasToken, boolean hasTutorialBeenShown, boolean isQuestionnaireFilled, boolean isMovieShown) {
        if (hasToken) {
            navigateToActivityWithToken(hasTutorialBeenShown, isQuestionnaireFilled);
        } else {
            navigateToActivityWithNoToken(isMovieShown);
        }
    }

    private void navigateToActivityWithToken(boolean hasTutorialBeenShown, boolean isQuestionnaireFilled) {
        // Order of checks: the tutorial first, then the questionnaire, and the main screen only
        // when both are done.
        if (hasTutorialBeenShown == false) {
            goToTutorial();
        } else if (isQuestionnaireFilled == false) {
            goToQuestionnaire();
        } else {
            goToMainActivity();
        }
    }

    private void navigateToActivityWithNoToken(boolean isMovieShown) {
        // The OptiVisao variant goes to the launch screen when the movie has not been shown.
        // Otherwise the Ojoli variant needs a stored brand id greater than 0, or it opens brand
        // selection first, and every other case goes to the launch screen.
        if (isMovieShown == false && GeneralMethods.isOptiVisaoVersion()) {
            goToLaunchActivity();
        } else if (GeneralMethods.isOjoliVersion()) {
            int brandId = SecurePreferences.getInstance().getBrandId();
            if (brandId <= 0) {
                openBrandSelectionActivity();
            } else {
                goToLaunchActivity();
            }
        } else {
            goToLaunchActivity();
        }
    }

    /*
    * Open New Activity-BrandSelectionActivity
    * */
    private void openBrandSelectionActivity() {
        Intent intent = new Intent(SplashActivity.this, BrandSelectionActivity.class);
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();
    }

    /*
   * Option to open Movie Activity
   * */
    @SuppressWarnings("unused")
    private void openMovieActivity() {
        Intent mainIntent = new Intent(SplashActivity.this, MovieActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SplashActivity.this.finish();
        SplashActivity.this.startActivity(mainIntent);
    }


    /*
    * After navigation going back is not possible
    * */
    private void goToTutorial() {
        Intent mainIntent = new Intent(SplashActivity.this, OnBoardingActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SplashActivity.this.finish();
        SplashActivity.this.startActivity(mainIntent);
    }


    /*
    * Open New Activity-LaunchActivity
    * */
    private void goToLaunchActivity() {
        Intent intent = new Intent(SplashActivity.this, LaunchActivity.class);
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();
    }

    /*
    * Open New Activity-MainActivity
    * */
    private void goToMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // Passes on the flag captured in getIntentExtras so that MainActivity knows the app was
        // opened from a report notification.
        intent.putExtra("isFromReportNotification", isFromReportNotification);
        startActivity(intent);
        finish();
    }

    private void openMainActivityOnReportPage() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // MainActivity receives the page to show through the "pageToOpen" extra.
        intent.putExtra("pageToOpen", "reportPage");
        startActivity(intent);
        finish();
    }

    private void openMainActivityOnBookNowPage() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("pageToOpen", "bookNowPage");
        startActivity(intent);
        finish();
    }

    /*
    * Open New Activity-QuestionnaireActivity
    * */
    private void goToQuestionnaire() {
        Intent intent = new Intent(SplashActivity.this, QuestionnaireActivity.class);
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the pending fallback and remaining-delay callbacks, so that neither starts
        // another screen after this activity is destroyed, for example after exiting from the
        // network dialog.
        if (mTotalTimeHandler != null) {
            mTotalTimeHandler.removeCallbacksAndMessages(null);
        }

        if (mSplashTimeHandler != null) {
            mSplashTimeHandler.removeCallbacksAndMessages(null);
        }
    }

}
