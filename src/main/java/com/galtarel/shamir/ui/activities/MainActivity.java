/*
 * Runs the app's main screen: a two-tab pager, a toolbar menu and a sliding panel that walks the
 * user through four numbered steps. beforeInit reads launch extras, makes sure Firebase is
 * initialized and blocks the UI, and afterInit binds behaviour and starts two parallel fetches
 * (user data and personal code). The UI is unblocked only after both fetches report, through the
 * isGetUserDataOk and isGetPersonalCodeOk join. Saving the user data leads to
 * continueAfterRealmResultsSaved, which rebuilds the pager, starts the report countdown, schedules
 * the location-permission popup and picks the current step from the tracking days. The step
 * decides the panel's timer text and at most one notification card, chosen by a priority chain of
 * conditions and "seen" flags. Dismissing a card sets its flag and re-runs the chain, and actions
 * that leave the screen set isNeedToCheckFlowAgain so onResume re-expands the panel and rebuilds
 * the card.
 */
package com.galtarel.shamir.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.FirebaseAnalyticsManager;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.db.models.RealmSelectedBrandModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.GetBrandByIdMainResponse;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.services.network.responses.MeetingDataResponse;
import com.galtarel.shamir.services.network.responses.PersonalInfo;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.MovieActivity;
import com.galtarel.shamir.ui.dialogs.BaseDialogFragment;
import com.galtarel.shamir.ui.dialogs.LocationPermissionDialogFragment;
import com.galtarel.shamir.ui.dialogs.LocationPermissionWarningDialogFragment;
import com.galtarel.shamir.ui.dialogs.ReportReadyDialogFragment;
import com.galtarel.shamir.ui.fragments.DataFragment;
import com.galtarel.shamir.ui.interfaces.ILorvivelAnonymousFlowCallback;
import com.galtarel.shamir.ui.interfaces.IReScheduleDialogFragmentCallback;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.ui.interfaces.I_RealmListenerCallback;
import com.galtarel.shamir.ui.views.LoadingView;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.TabLayoutHandler;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.helpers.DateHelper;
import com.galtarel.shamir.utils.helpers.HuaweiHelper;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity
{

    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Full-screen overlay: setViewsBehavior shows it white with a spinner,
     * continueAfterRealmResultsSaved hides it, and a failed user-data fetch keeps it up with the
     * error text and no spinner.
     */
    private LoadingView mLoadingView;
    /**
     * The three dialog references stay null until first shown; they are kept so dismissAllDialogs
     * and isInMiddleOfPermissionFlow can check whether each one is on screen.
     */
    private LocationPermissionDialogFragment mLocationPermissionDialogFragment = null;
    private LocationPermissionWarningDialogFragment mLocationPermissionWarningDialogFragment = null;
    private ReportReadyDialogFragment mReportReadyDialogFragment = null;

    /**
     * Tab title size in sp, handed to TabLayoutHandler.setTabFonts every time the pager is
     * rebuilt.
     */
    private static final int FONT_SIZE_SP = 14;
    /**
     * Updated by the page-change listener so the second initViewPager call, made after data
     * arrives, reopens the tab the user was on instead of tab 0.
     */
    private int mCurrentTab;

    private ImageView mImgToolbarContactMe;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;


    private LinearLayout mLlSlidingFooter;
    private ImageView mImgSlideFooterStepOne;
    private ImageView mImgSlideFooterStepTwo;
    private ImageView mImgSlideFooterStepThree;

    private View mViewSlideHeaderDivider;
    private LinearLayout mLlSlidingDragView;
    private ImageView mImgSlideHeaderHand;
    private ImageView mImgSlideHeaderStepOne;
    private ImageView mImgSlideHeaderStepTwo;
    private ImageView mImgSlideHeaderStepThree;
    private ImageView mImgSlideHeaderStepFour;

    private LinearLayout mLlSlideTimer;
    private TextView mTvSlideTimerTitle;
    private TextView mTvSlideTimerSubTitle;
    private TextView mTvSlideTimerCounter;
    private ImageView mImgSlideTimerShowMovie;

    private LinearLayout mLlSlideNotification;
    private ImageView mImgCloseNotification;
    private TextView mTvSlideNotificationTitle;
    private TextView mTvSlideNotificationMessage;
    private TextView mTvSlideNotificationDismissButton;
    private TextView mTvSlideNotificationActionButton;

    private LinearLayout mLlPanelCollapse;
    private CoordinatorLayout mClCollapseMain;
    private LinearLayout mLlPanelCollapseMain;

    /**
     * Days since registration, set in setCurrentStepByTrackingDays; it stays 0 until user data
     * arrives and gates most step-one cards (for example, only day 1 gets the relax card).
     */
    private int daysCount;
    /**
     * Created at most once: setCountDownTimerToReport skips creation while this is non-null, so a
     * data reload does not start a second ticking timer. onDestroy cancels it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Step the panel currently shows, one of STEP_1..STEP_4. It is chosen from tracking days after
     * data loads and changed by header and footer taps; the notification chain always reads this
     * field, not the argument passed to setChosenPanelStepImages.
     */
    private int mChosenStep = STEP_1;

    /**
     * Set once user data is saved; doPopUpFlowHandler does nothing until it is true, so the
     * permission popup never appears over the loading state.
     */
    private boolean isWebServiceDataOk = false;
    private boolean isFromReportNotification = false;
    /**
     * Taken from the "show_day_one_popup" extra. When true it forces step two in
     * setCurrentStepByTrackingDays and switches which step-one cards are eligible.
     */
    private boolean isFromOnBoarding = false;
    /**
     * Set just before an action leaves this screen; onResume consumes it to expand the panel and
     * rebuild the card, then clears it.
     */
    private boolean isNeedToCheckFlowAgain = false;

    /**
     * The step numbers act both as values of mChosenStep and as keys of mStepsMap.
     */
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;

    /**
     * Maps each step to its small icon; filled by createStepsMap and read for the footer icons and
     * for the single header icon shown in expanded mode.
     */
    private HashMap<Integer, Integer> mStepsMap = new HashMap<>();
    /**
     * Join flags for the two fetches in getDataFromWs. Each callback path (success, failure,
     * invalid token) sets its flag; continueAfterWsDataReceived unblocks the UI when both are true
     * and resets them.
     */
    boolean isGetUserDataOk = false;
    private boolean isGetPersonalCodeOk = false;

    /**
     * Set when the permission warning sends the user to the app's settings page; onResume then
     * re-runs the popup flow once and clears it.
     */
    private boolean isSendToSettingsFromPermission = false;
    private AlertDialog mLogoutWarningDialog;


    /**
     * Static overload that builds the launch intent; the extra written here is read back into
     * isFromOnBoarding by getIntentExtras. The no-argument getIntent() called elsewhere is the
     * Activity's own.
     */
    public static Intent getIntent(Activity activity, boolean showDayOnePopup)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("show_day_one_popup", showDayOnePopup);
        return intent;
    }

    /**
     * The order matters: extras are read first, and their page routing may start another activity
     * straight away; Firebase is ready before any analytics call, and the UI is blocked until the
     * fetch join releases it.
     */
    @Override
    protected void beforeInit()
    {
        setNeedExitDelay();
        getIntentExtras();
        initFirebase();
        blockUserUI();
        ShamirApplication.getInstance().setAllNotificationSeenAsFalse();
    }

    /**
     * FirebaseApp.getInstance() throws IllegalStateException when the default app has not been
     * initialized, so the catch initializes it from the app's resource values only in that case;
     * an app that already exists is left alone.
     */
    private void initFirebase()
    {
        try
        {
            FirebaseApp.getInstance();
        }
        catch (IllegalStateException ex)
        {
            FirebaseApp.initializeApp(this, FirebaseOptions.fromResource(this));
        }
    }

    /**
     * Each key is checked on its own, so one intent can set both booleans and also route.
     * "reportPage" opens the report, "bookNowPage" runs the booking flow, and any other value is
     * ignored. Routing happens here, before the user data is fetched, so the booking flow sees
     * whatever booking state is already stored locally.
     */
    private void getIntentExtras()
    {
        final Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
        {
            if (intent.getExtras().containsKey("isFromReportNotification"))
            {
                isFromReportNotification = intent.getExtras().getBoolean("isFromReportNotification", false);
            }

            if (intent.getExtras().containsKey("show_day_one_popup"))
            {
                isFromOnBoarding = intent.getExtras().getBoolean("show_day_one_popup", false);
            }

            if (intent.getExtras().containsKey("pageToOpen"))
            {
                final String pageToOpen = intent.getExtras().getString("pageToOpen");
                if(pageToOpen != null && isValidString(pageToOpen))
                    switch (pageToOpen)
                    {
                        case "reportPage":
                            openReportActivity();
                            break;
                        case "bookNowPage":
                            doScheduleMeetingFlow();
                            break;
                    }
            }
        }
    }

    /**
     * A re-delivered intent is handled here. getIntent() still returns the original launch intent,
     * which onResume handles separately.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handlePush(intent);
    }

    /**
     * Shows the report-ready dialog only when the "show_congradulations_popup" extra is true and a
     * token is stored. Without a token the user goes to the launch screen and this activity
     * finishes. A missing or false extra does nothing.
     */
    private void handlePush(Intent intent)
    {
        if (intent.getExtras() != null)
        {
            if (intent.getExtras().containsKey("show_congradulations_popup"))
            {
                boolean showCongradulationsPopup = intent.getBooleanExtra("show_congradulations_popup", false);
                if (showCongradulationsPopup)
                {
                    if (SecurePreferences.getInstance().hasToken())
                    {
                        // The callback implements describeContents and writeToParcel because the
                        // interface requires them; it writes nothing to the parcel and reacts to
                        // neither dismissal nor the button.
                        mReportReadyDialogFragment = ReportReadyDialogFragment.newInstance(new I_DialogFragmentCallback()
                        {
                            @Override
                            public int describeContents()
                            {
                                return 0;
                            }

                            @Override
                            public void writeToParcel(Parcel dest, int flags)
                            {

                            }

                            @Override
                            public void onDismiss()
                            {

                            }

                            @Override
                            public void onDialogButtonCallback()
                            {

                            }
                        });
                        mReportReadyDialogFragment.show(getSupportFragmentManager(), "dialog");
                    }
                    else
                    {
                        startActivity(new Intent(this, LaunchActivity.class));
                        finish();
                    }
                }
            }
        }

    }


    /**
     * Only looks up views. Every later step (afterInit, the panel methods, the listeners)
     * dereferences these fields, so this has to run before them.
     */
    @Override
    protected void init()
    {
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);

        mImgToolbarContactMe = (ImageView) findViewById(R.id.imgToolbarContactMe);
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        mLlSlidingDragView = (LinearLayout) findViewById(R.id.dragView);
        mLlSlideTimer = (LinearLayout) findViewById(R.id.linearSlideTimer);
        mLlPanelCollapse = (LinearLayout) findViewById(R.id.linearPanelCollapse);
        mClCollapseMain = (CoordinatorLayout) findViewById(R.id.layoutCollapseMain);
        mLlPanelCollapseMain = (LinearLayout) findViewById(R.id.linearPanelCollapseMain);
        mLlSlidingFooter = (LinearLayout) findViewById(R.id.linearSlideFooter);

        mImgSlideHeaderStepOne = (ImageView) findViewById(R.id.imgStep1);
        mImgSlideHeaderStepTwo = (ImageView) findViewById(R.id.imgStep2);
        mImgSlideHeaderStepThree = (ImageView) findViewById(R.id.imgStep3);
        mImgSlideHeaderStepFour = (ImageView) findViewById(R.id.imgStep4);
        mImgSlideHeaderHand = (ImageView) findViewById(R.id.imgHand);
        mViewSlideHeaderDivider = findViewById(R.id.viewSlideHeaderDivider);

        mTvSlideTimerTitle = (TextView) findViewById(R.id.tvSlideTimerTitle);
        mTvSlideTimerSubTitle = (TextView) findViewById(R.id.tvSlideTimerSubTitle);
        mTvSlideTimerCounter = (TextView) findViewById(R.id.tvSlideTimerCounter);
        mImgSlideTimerShowMovie = (ImageView) findViewById(R.id.imgSlideTimerShowMovie);

        mLlSlideNotification = (LinearLayout) findViewById(R.id.linearSlideNotification);
        mImgCloseNotification = (ImageView) findViewById(R.id.imgCloseNotification);
        mTvSlideNotificationTitle = (TextView) findViewById(R.id.tvSlideNotificationTitle);
        mTvSlideNotificationMessage = (TextView) findViewById(R.id.tvSlideNotificationMessage);
        mTvSlideNotificationDismissButton = (TextView) findViewById(R.id.tvSlideNotificationDismissButton);
        mTvSlideNotificationActionButton = (TextView) findViewById(R.id.tvSlideNotificationActionButton);

        mImgSlideFooterStepOne = (ImageView) findViewById(R.id.imgSlideFooterStep1);
        mImgSlideFooterStepTwo = (ImageView) findViewById(R.id.imgSlideFooterStep2);
        mImgSlideFooterStepThree = (ImageView) findViewById(R.id.imgSlideFooterStep3);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_avtivity, menu);
        return true;
    }

    /**
     * Report and find-store entries are visible only while GeneralMethods.isReportReady() is true;
     * this is evaluated each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(GeneralMethods.isReportReady())
        {
            menu.findItem(R.id.findStore).setVisible(true);
            menu.findItem(R.id.your_report).setVisible(true);

        }
        else
        {
            menu.findItem(R.id.findStore).setVisible(false);
            menu.findItem(R.id.your_report).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every handled item logs an analytics event ("Menu" plus the item) before navigating and
     * returns true. The test item breaks out of the switch instead, so it also falls through to
     * the superclass handler after starting its activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.my_profile:
                FirebaseAnalyticsManager.getInstance().logEvent("Menu", "Profile", null);
                openMyProfileActivity();
                return true;
            case R.id.your_report:
                FirebaseAnalyticsManager.getInstance().logEvent("Menu", "Report", null);
                openReportActivity();
                return true;
            case R.id.my_code:
                FirebaseAnalyticsManager.getInstance().logEvent("Menu", "Code", null);
                openMyCodeActivity();
                return true;
            case R.id.about:
                FirebaseAnalyticsManager.getInstance().logEvent("Menu", "About", null);
                openAboutActivity();
                return true;
            case R.id.findStore:
                Logger.Log("");
                FirebaseAnalyticsManager.getInstance().logEvent("Menu", "FindStore", null);
                openFindStoreActivity("From menu");
                return true;
            case R.id.logout:
                FirebaseAnalyticsManager.getInstance().logEvent("Menu", "Logout", null);
                showLogoutWarningDialog();
                return true;
            case R.id.menuTest:
                Intent i = new Intent(this, TestActivity.class);

                startActivity(i);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void openAboutActivity()
    {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void openReportActivity()
    {
        Intent intent = new Intent(this, ReportNewActivity.class);
        startActivity(intent);
    }

    private void openMyCodeActivity()
    {
        Intent intent = MyCodeActivity.getIntent(this);
        startActivity(intent);
    }


    /**
     * whereFrom is passed straight to FindStoreActivity; the menu sends "From menu" and the panel
     * cards send null.
     */
    private void openFindStoreActivity(String whereFrom)
    {
        startActivity(FindStoreActivity.getIntent(this, whereFrom));
    }

    private void simulateLorvivelEvent()
    {
        LorvivelManager.getInstance().getClient().simulateAnEvent();
    }

    private void sendEmitActivitiesTest()
    {
        RealmHelper.getInstance().getRealmLog(getRealm());
        Logger.Log("");
        RealmHelper.getInstance().getAllPartialActivityDataModelResults(getRealm());
        Logger.Log("");
        RealmHelper.getInstance().getRealmActivities(getRealm());
        Logger.Log("");
        Logger.Log("");
    }

    /**
     * The pager is first built at tab 0 as a placeholder and rebuilt once data is saved. The panel
     * is expanded here, but its step content is built only later in doSlidePanelMethods. The
     * listener added here is empty; the one that switches modes is attached in
     * setPanelSlideListener.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void afterInit()
    {
        LorvivelManager.getInstance().initLorvivelConnection(this);
        setViewsBehavior();
        setClickListeners();
        setupToolBar();
        initViewPager(0);
        getDataFromWs();
        checkIfNeedToUpdateUserDetails();
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        mSlidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener()
        {
            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
            {

            }
        });
        checkIfBrandModelIsNull();
        GeneralMethods.startServiceForCurrentLocation(this);
    }

    /**
     * Fetches the brand only when none is stored or its name fails isValidString. A successful
     * non-null response is saved; failures and invalid tokens are just logged, with no retry until
     * the next creation of this screen.
     */
    private void checkIfBrandModelIsNull()
    {
        RealmSelectedBrandModel realmSelectedBrand = RealmHelper.getInstance().getRealmSelectedBrand(getRealm());
        if (realmSelectedBrand == null || !isValidString(realmSelectedBrand.getName()))
            RequestsManager.getInstance().getBrandByID(new OnRequestManagerResponseListener<GetBrandByIdMainResponse>()
            {
                @Override
                public void onRequestSucceed(GetBrandByIdMainResponse data)
                {
                    if (data != null)
                        RealmHelper.getInstance().saveSelectedBrandModel(data.getBrand());
                }

                @Override
                public void onRequestFailed(String failReason)
                {
                    Logger.Log("");

                }

                @Override
                public void onInvalidToken()
                {
                    Logger.Log("");

                }
            });
    }

    /**
     * Hides the notification card and shows the white loading overlay with its spinner. It is also
     * called after a meeting is cancelled for rebooking.
     */
    private void setViewsBehavior()
    {
        mLlSlideNotification.setVisibility(View.GONE);
        mLoadingView.toggleProgressBarVisibility(true);
        mLoadingView.setBackgroundColor(Color.WHITE);
    }

    /**
     * A negative stored code means nothing has been stored yet: 26 is written without updating.
     * Any stored value below 26 pushes user details and then stores 26, so stored 20 updates once
     * and becomes 26. A value of 26 or more does nothing.
     */
    private void checkIfNeedToUpdateUserDetails()
    {
        final int storedVersion = SecurePreferences.getInstance().getStoredAppVersionCode();
        if (storedVersion < 0)
        {
            SecurePreferences.getInstance().setStoredAppVersionCode(26);
        }
        else if (26 > storedVersion)
        {
            GeneralMethods.updateUserDetails(this);
            SecurePreferences.getInstance().setStoredAppVersionCode(26);
        }
    }


    /**
     * Order matters: the step map must exist before footer icons are picked, and expanded mode is
     * applied once the expand request is queued. The mode-switching slide listener is posted, so
     * it is added only after the queued expand call has run.
     */
    private void doSlidePanelMethods()
    {

        createStepsMap();
        setSlidePanelViewsBehavior();
        setSlidePanelClickListeners();
        expandSlidePanel();
        doExpandPanelMode();
        mSlidingUpPanelLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                setPanelSlideListener();
            }
        });
    }

    /**
     * put overwrites existing keys, so repeated calls leave the map at exactly four entries.
     */
    private void createStepsMap()
    {
        mStepsMap.put(STEP_1, R.drawable.icn_1_small);
        mStepsMap.put(STEP_2, R.drawable.icn_2_small);
        mStepsMap.put(STEP_3, R.drawable.icn_3_small);
        mStepsMap.put(STEP_4, R.drawable.icn_4_small);
    }

    /**
     * A view's height is known only after layout, so the collapsed panel height is read in a
     * posted runnable; the collapsed panel then shows exactly the collapse row.
     */
    private void setSlidePanelViewsBehavior()
    {
        mLlPanelCollapseMain.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSlidingUpPanelLayout.setPanelHeight(mLlPanelCollapseMain.getHeight());
            }
        });
        setFooterImagesByChosenStep();
    }

    /**
     * Fills the three footer slots with the icons of the three steps that are not chosen. The
     * icons are sorted by resource id value, and slots beyond the array are skipped. The Integer
     * key is unboxed when compared with the int mChosenStep, so the comparison is by value; with
     * step 2 chosen, the footer gets the icons of steps 1, 3 and 4.
     */
    private void setFooterImagesByChosenStep()
    {
        ImageView imageViewArray[] = {mImgSlideFooterStepOne, mImgSlideFooterStepTwo, mImgSlideFooterStepThree};

        ArrayList<Integer> arrayList = new ArrayList<>();
        if (mStepsMap != null)
        {
            for (Map.Entry<Integer, Integer> entry : mStepsMap.entrySet())
            {
                Integer step = entry.getKey();
                Integer imageId = entry.getValue();
                if (step != mChosenStep)
                {
                    arrayList.add(imageId);
                }
            }
        }
        Collections.sort(arrayList, new Comparator<Integer>()
        {
            @Override
            public int compare(Integer o1, Integer o2)
            {
                return (o1).compareTo(o2);
            }
        });

        for (int i = 0; i < arrayList.size(); i++)
        {
            if (imageViewArray.length - 1 >= i)
                imageViewArray[i].setImageResource(arrayList.get(i));
        }

    }

    /**
     * Header taps select that step, resize the icons, refresh the footer and expand the panel.
     * Footer taps swap the chosen step with the one whose icon sits in the tapped slot and switch
     * to expanded mode.
     */
    private void setSlidePanelClickListeners()
    {
        mImgSlideHeaderStepOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mChosenStep = STEP_1;
                setChosenPanelStepImages(STEP_1);
                setFooterImagesByChosenStep();
                expandSlidePanel();
            }
        });
        mImgSlideHeaderStepTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mChosenStep = STEP_2;
                setChosenPanelStepImages(STEP_2);
                setFooterImagesByChosenStep();
                expandSlidePanel();
            }
        });
        mImgSlideHeaderStepThree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mChosenStep = STEP_3;
                setChosenPanelStepImages(STEP_3);
                setFooterImagesByChosenStep();
                expandSlidePanel();
            }
        });
        mImgSlideHeaderStepFour.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mChosenStep = STEP_4;
                setChosenPanelStepImages(STEP_4);
                setFooterImagesByChosenStep();
                expandSlidePanel();
            }
        });

        mImgSlideFooterStepOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With step 1 chosen the footer holds steps 2, 3 and 4, so the first slot means
                // step 2; with any other step chosen, step 1 is left as the first unchosen step,
                // so the slot means step 1.
                switch (mChosenStep)
                {
                    case STEP_1:
                        mChosenStep = STEP_2;
                        break;
                    case STEP_2:
                        mChosenStep = STEP_1;
                        break;
                    case STEP_3:
                        mChosenStep = STEP_1;
                        break;
                    case STEP_4:
                        mChosenStep = STEP_1;
                        break;
                }

                setChosenPanelStepImages(mChosenStep);
                setFooterImagesByChosenStep();
                doExpandPanelMode();
            }
        });
        mImgSlideFooterStepTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Second slot: steps 1 and 2 leave step 3 in this position, while steps 3 and 4
                // leave step 2 there.
                switch (mChosenStep)
                {
                    case STEP_1:
                        mChosenStep = STEP_3;
                        break;
                    case STEP_2:
                        mChosenStep = STEP_3;
                        break;
                    case STEP_3:
                        mChosenStep = STEP_2;
                        break;
                    case STEP_4:
                        mChosenStep = STEP_2;
                        break;
                }

                setChosenPanelStepImages(mChosenStep);
                setFooterImagesByChosenStep();
                doExpandPanelMode();
            }
        });
        mImgSlideFooterStepThree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Third slot: step 4 is the last unchosen step unless step 4 itself is chosen, in
                // which case the last unchosen one is step 3.
                switch (mChosenStep)
                {
                    case STEP_1:
                        mChosenStep = STEP_4;
                        break;
                    case STEP_2:
                        mChosenStep = STEP_4;
                        break;
                    case STEP_3:
                        mChosenStep = STEP_4;
                        break;
                    case STEP_4:
                        mChosenStep = STEP_3;
                        break;
                }

                setChosenPanelStepImages(mChosenStep);
                setFooterImagesByChosenStep();
                doExpandPanelMode();
            }
        });

        mImgSlideHeaderHand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only COLLAPSED and EXPANDED are handled; a tap while the panel is in any other
                // state (for example while dragging) is ignored.
                switch (mSlidingUpPanelLayout.getPanelState())
                {
                    case COLLAPSED:
                        expandSlidePanel();
                        break;
                    case EXPANDED:
                        collapseSlidePanel();
                        break;
                }
            }
        });

        mImgSlideTimerShowMovie.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openMovieActivityFromSlidePanel();
            }
        });
    }

    /**
     * The extra tells MovieActivity it was opened from here. The panel is collapsed after
     * startActivity, so it is already collapsed when the user comes back.
     */
    private void openMovieActivityFromSlidePanel()
    {
        Intent intent = new Intent(this, MovieActivity.class);
        intent.putExtra("isFromMainActivity", true);
        startActivity(intent);
        collapseSlidePanel();
    }

    /**
     * Runs on every slide frame: any offset above 0.1 (more than a tenth of the travel) shows
     * expanded mode and anything at or below shows collapsed mode. Both modes rebuild the card, so
     * the card is refreshed continuously while the user drags.
     */
    private void setPanelSlideListener()
    {
        mSlidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener()
        {
            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {
                Logger.Log("slide is " + slideOffset);
                if (slideOffset > 0.1)
                {
                    doExpandPanelMode();
                }
                else
                {
                    doCollapsePanelMode();
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
            {
                Logger.Log("");
            }
        });
    }

    /**
     * Expanded mode reuses the first header view for whichever step is chosen: that view gets the
     * large size and the chosen step's icon, and the other three are disabled and hidden. The try
     * covers mStepsMap.get returning null, which throws when unboxed to an int resource id.
     */
    private void doExpandPanelMode()
    {
        mImgSlideHeaderStepOne.setEnabled(false);
        mImgSlideHeaderStepTwo.setEnabled(false);
        mImgSlideHeaderStepThree.setEnabled(false);
        mImgSlideHeaderStepFour.setEnabled(false);

        setChosenPanelStepImages(STEP_1);
        if (mStepsMap != null)
        {
            try
            {
                mImgSlideHeaderStepOne.setImageResource(mStepsMap.get(mChosenStep));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        mImgSlideHeaderStepTwo.setVisibility(View.INVISIBLE);
        mImgSlideHeaderStepThree.setVisibility(View.INVISIBLE);
        mImgSlideHeaderStepFour.setVisibility(View.INVISIBLE);

        mImgSlideHeaderHand.setImageResource(R.drawable.close_window);

    }

    /**
     * Restores all four numbered icons, enlarges the chosen one, makes them tappable and visible
     * again, and shows the hand icon in place of the close icon.
     */
    private void doCollapsePanelMode()
    {
        setStepsImageDefaultImages();
        setChosenPanelStepImages(mChosenStep);

        mImgSlideHeaderStepOne.setEnabled(true);
        mImgSlideHeaderStepTwo.setEnabled(true);
        mImgSlideHeaderStepThree.setEnabled(true);
        mImgSlideHeaderStepFour.setEnabled(true);

        mImgSlideHeaderStepTwo.setVisibility(View.VISIBLE);
        mImgSlideHeaderStepThree.setVisibility(View.VISIBLE);
        mImgSlideHeaderStepFour.setVisibility(View.VISIBLE);

        mImgSlideHeaderHand.setImageResource(R.drawable.hand);
    }

    private void setStepsImageDefaultImages()
    {
        mImgSlideHeaderStepOne.setImageResource(R.drawable.icn_1_small);
        mImgSlideHeaderStepTwo.setImageResource(R.drawable.icn_2_small);
        mImgSlideHeaderStepThree.setImageResource(R.drawable.icn_3_small);
        mImgSlideHeaderStepFour.setImageResource(R.drawable.icn_4_small);
    }

    /**
     * First rebuilds the card for mChosenStep, then resets all four icons to the small size and
     * enlarges only the one for step. An out-of-range step enlarges the first icon and also hides
     * the first footer slot.
     */
    private void setChosenPanelStepImages(int step)
    {
        startSlidePanelNotificationFlow();
        setAllStepsImageDefaultSize();
        int widthPadding = getResources().getDimensionPixelOffset(R.dimen.step_image_size_large);
        int heightPadding = getResources().getDimensionPixelOffset(R.dimen.step_image_size_large);

        switch (step)
        {
            case STEP_1:

                mImgSlideHeaderStepOne.getLayoutParams().height = heightPadding;
                mImgSlideHeaderStepOne.getLayoutParams().width = widthPadding;
                mImgSlideHeaderStepOne.requestLayout();
                break;
            case STEP_2:

                mImgSlideHeaderStepTwo.getLayoutParams().height = heightPadding;
                mImgSlideHeaderStepTwo.getLayoutParams().width = widthPadding;
                mImgSlideHeaderStepTwo.requestLayout();
                break;
            case STEP_3:

                mImgSlideHeaderStepThree.getLayoutParams().height = heightPadding;
                mImgSlideHeaderStepThree.getLayoutParams().width = widthPadding;
                mImgSlideHeaderStepThree.requestLayout();
                break;
            case STEP_4:

                mImgSlideHeaderStepFour.getLayoutParams().height = heightPadding;
                mImgSlideHeaderStepFour.getLayoutParams().width = widthPadding;
                mImgSlideHeaderStepFour.requestLayout();
                break;
            default:
                mImgSlideHeaderStepOne.getLayoutParams().height = heightPadding;
                mImgSlideHeaderStepOne.getLayoutParams().width = widthPadding;
                mImgSlideHeaderStepOne.requestLayout();

                mImgSlideFooterStepOne.setVisibility(View.GONE);
                break;
        }
    }

    private void showAllFooterImageVisible()
    {
        mImgSlideFooterStepOne.setVisibility(View.VISIBLE);
        mImgSlideFooterStepTwo.setVisibility(View.VISIBLE);
        mImgSlideFooterStepThree.setVisibility(View.VISIBLE);
    }

    private void setAllStepsImageDefaultSize()
    {
        int widthPadding = getResources().getDimensionPixelOffset(R.dimen.step_image_size_small);
        int heightPadding = getResources().getDimensionPixelOffset(R.dimen.step_image_size_small);
        mImgSlideHeaderStepOne.getLayoutParams().height = heightPadding;
        mImgSlideHeaderStepOne.getLayoutParams().width = widthPadding;

        mImgSlideHeaderStepTwo.getLayoutParams().height = heightPadding;
        mImgSlideHeaderStepTwo.getLayoutParams().width = widthPadding;

        mImgSlideHeaderStepThree.getLayoutParams().height = heightPadding;
        mImgSlideHeaderStepThree.getLayoutParams().width = widthPadding;

        mImgSlideHeaderStepFour.getLayoutParams().height = heightPadding;
        mImgSlideHeaderStepFour.getLayoutParams().width = widthPadding;

        mImgSlideHeaderStepOne.requestLayout();
        mImgSlideHeaderStepTwo.requestLayout();
        mImgSlideHeaderStepThree.requestLayout();
        mImgSlideHeaderStepFour.requestLayout();
    }


    /**
     * Posted so the state change runs after any pending layout pass, the same as expandSlidePanel
     * below.
     */
    private void collapseSlidePanel()
    {
        mSlidingUpPanelLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    private void expandSlidePanel()
    {
        mSlidingUpPanelLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
    }


    /**
     * All steps share the same timer and card views, so they are first reset to neutral defaults:
     * timer shown, card hidden, dismiss button grey and "disabled", close icon normal. Then each
     * step applies its own colours and decides whether the card becomes visible. Step three also
     * colours the dismiss button, and step four recolours the timer title.
     */
    private void startSlidePanelNotificationFlow()
    {
        mLlSlideTimer.setVisibility(View.VISIBLE);
        mTvSlideTimerTitle.setVisibility(View.VISIBLE);
        mLlSlideNotification.setVisibility(View.GONE);

        mTvSlideTimerTitle.setTextColor(ContextCompat.getColor(this, R.color.robin_s_egg));
        mTvSlideNotificationDismissButton.setBackgroundResource(R.drawable.shape_slide_panel_notification_button_disabled);
        mTvSlideNotificationDismissButton.setTextColor(ContextCompat.getColor(this, R.color.warm_grey_3));
        mImgCloseNotification.setImageResource(R.drawable.close);

        switch (mChosenStep)
        {
            case STEP_1:
                mTvSlideNotificationTitle.setTextColor(ContextCompat.getColor(this, R.color.rose_pink));
                mTvSlideNotificationActionButton.setBackgroundResource(R.drawable.shape_slide_panel_notification_button_step_one);
                startSlidePanelNotificationFlowForStepOne();
                break;
            case STEP_2:
                mTvSlideNotificationTitle.setTextColor(ContextCompat.getColor(this, R.color.sunflower_yellow));
                mTvSlideNotificationActionButton.setBackgroundResource(R.drawable.shape_slide_panel_notification_button_step_two);
                startSlidePanelNotificationFlowForStepTwo();
                break;
            case STEP_3:
                mTvSlideNotificationTitle.setTextColor(ContextCompat.getColor(this, R.color.robins_egg));
                mTvSlideNotificationActionButton.setBackgroundResource(R.drawable.shape_slide_panel_notification_button_step_three);
                mTvSlideNotificationDismissButton.setBackgroundResource(R.drawable.shape_slide_panel_notification_button_step_three);
                mTvSlideNotificationDismissButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                startSlidePanelNotificationFlowForStepThree();
                break;
            case STEP_4:
                mTvSlideNotificationTitle.setTextColor(ContextCompat.getColor(this, R.color.seafoam_blue));
                mTvSlideTimerTitle.setTextColor(ContextCompat.getColor(this, R.color.seafoam_blue));
                mTvSlideNotificationActionButton.setBackgroundResource(R.drawable.shape_slide_panel_notification_button_step_four);
                startSlidePanelNotificationFlowForStepFour();
                break;
        }

    }

    /**
     * The timer area shows either the report-ready summary with daysCount or the countdown. After
     * that, the first matching branch in a priority chain picks the card. For example, on day 2,
     * not from onboarding, with permission granted and see-you-again unseen, that card shows even
     * if notifications are off; the notifications card can appear only after it is dismissed,
     * because dismissal marks it seen and re-runs the chain.
     */
    private void startSlidePanelNotificationFlowForStepOne()
    {


        final boolean isReportReady = GeneralMethods.isReportReady();
        final boolean isNotificationOn = NotificationManagerCompat.from(this).areNotificationsEnabled();

        if (isReportReady)
        {
            mTvSlideTimerCounter.setVisibility(View.GONE);
            mTvSlideTimerTitle.setVisibility(View.GONE);
            mTvSlideTimerSubTitle.setText(getString(R.string.step_1_after_report_ready_main_notification_place_holder, String.valueOf(daysCount)));
        }
        else
        {
            mTvSlideTimerCounter.setVisibility(View.VISIBLE);
            mTvSlideTimerTitle.setText(R.string.time_left);
            mTvSlideTimerSubTitle.setText(R.string.your_lifestyle_prescription_is_being_generated);
        }

        // A missing location permission outranks every other card. Its button asks for the
        // permission, and a grant leads back through onPermissionGranted, which rebuilds the card.
        if (!GeneralMethods.didLocationPermissionGranted(this))
        {
            mLlSlideNotification.setVisibility(View.VISIBLE);
            mTvSlideNotificationTitle.setText(R.string.slide_panel_notification_title_location_permission);
            mTvSlideNotificationMessage.setText(R.string.slide_panel_notification_message_location_permission);
            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setImageResource(R.drawable.notice);
            mTvSlideNotificationDismissButton.setVisibility(View.GONE);
            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setText(R.string.allow_permission);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MainActivity.this.askLocationPermissions();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepData", "AllowPermission", "Location");
                }
            });
        }
        else if (HuaweiHelper.isHuaweiPhone(this) && SecurePreferences.getInstance().isHauweiDialogNeedToShow())
        {
            mLlSlideNotification.setVisibility(View.VISIBLE);
            mTvSlideNotificationTitle.setText(R.string.slide_panel_notification_title_huawei);
            mTvSlideNotificationMessage.setText(R.string.slide_panel_notification_message_huawei);
            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setImageResource(R.drawable.notice);
            mTvSlideNotificationDismissButton.setVisibility(View.GONE);
            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setText(R.string.go_to_setting);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SecurePreferences.getInstance().setHauweDialogNeedToShow(false);
                    HuaweiHelper.openHuaweiProtectedApps(MainActivity.this);
                    collapseSlidePanel();
                    checkTheNotificationFlowAfterResume();
                }
            });
        }
        else if (isFromOnBoarding && !ShamirApplication.getInstance().isRelaxNotificationSeen() && daysCount == 1)
        {
            mLlSlideNotification.setVisibility(View.VISIBLE);
            mTvSlideNotificationTitle.setText(R.string.slide_panel_notification_title_whats_next);
            mTvSlideNotificationMessage.setText(R.string.slide_panel_notification_message_relax);
            mTvSlideNotificationDismissButton.setVisibility(View.GONE);
            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setRelaxNotificationSeen(true);
                    startSlidePanelNotificationFlow();
                }
            });
            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setText(R.string.got_it);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setRelaxNotificationSeen(true);
                    startSlidePanelNotificationFlow();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepData", "GotIT", "Day1");
                }
            });
        }
        else if (!isFromOnBoarding && !ShamirApplication.getInstance().isActionSeeYouAgainSeen() && daysCount <= 3)
        {
            mLlSlideNotification.setVisibility(View.VISIBLE);
            mTvSlideNotificationTitle.setText(R.string.slide_panel_notification_title_see_you_again);
            mTvSlideNotificationMessage.setText(R.string.slide_panel_notification_message_see_you_again);
            mTvSlideNotificationDismissButton.setVisibility(View.GONE);

            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setIsActionSeeYouAgainSeen(true);
                    startSlidePanelNotificationFlow();
                }
            });

            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setText(R.string.ok);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setIsActionSeeYouAgainSeen(true);
                    startSlidePanelNotificationFlow();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepData", "OK", "NoDataYet");
                }
            });
        }
        else if (!isNotificationOn && !ShamirApplication.getInstance().isActionNotificationSeen() && daysCount <= 3)
        {
            mLlSlideNotification.setVisibility(View.VISIBLE);
            mTvSlideNotificationTitle.setText(R.string.slide_panel_notification_title_whats_next);
            mTvSlideNotificationMessage.setText(R.string.slide_panel_notification_message_notification);
            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setIsActionNotificationSeen(true);
                    startSlidePanelNotificationFlow();
                }
            });
            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FirebaseAnalyticsManager.getInstance().logEvent("StepData", "TurnOn", "Notification");
                    // Uses the action string with both the older "app_package"/"app_uid" extras
                    // and the platform's EXTRA_APP_PACKAGE key, so the app's notification settings
                    // page can be found across platform versions.
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    startActivity(intent);
                    ShamirApplication.getInstance().setIsActionNotificationSeen(true);
                    checkTheNotificationFlowAfterResume();
                }
            });

            mTvSlideNotificationDismissButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationDismissButton.setText(R.string.no_thanks);
            mTvSlideNotificationDismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FirebaseAnalyticsManager.getInstance().logEvent("StepData", "NoThanks", "Notification");
                    ShamirApplication.getInstance().setIsActionNotificationSeen(true);
                    startSlidePanelNotificationFlow();
                }
            });
        }
        else if (daysCount >= 4 && daysCount <= 8 && !ShamirApplication.getInstance().isActionGPSSeen() && !GeneralMethods.isGPSEnable(this))
        {
            mLlSlideNotification.setVisibility(View.VISIBLE);
            mTvSlideNotificationTitle.setText(R.string.slide_panel_notification_title_gps);
            mTvSlideNotificationMessage.setText(R.string.slide_panel_notification_message_gps);
            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setIsActionGPSSeen(true);
                    startSlidePanelNotificationFlow();
                }
            });

            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setText(R.string.turn_on);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setIsActionGPSSeen(true);
                    startGpsIntent();
                    collapseSlidePanel();
                    checkTheNotificationFlowAfterResume();
                    startSlidePanelNotificationFlow();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepData", "TurnOn", "Location");
                }
            });

            mTvSlideNotificationDismissButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationDismissButton.setText(R.string.no_thanks);
            mTvSlideNotificationDismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setIsActionGPSSeen(true);
                    startSlidePanelNotificationFlow();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepData", "NoThanks", "Location");
                }
            });
        }
        else if (!isFromOnBoarding && daysCount >= 4 && !GeneralMethods.isDataAvailable() && !ShamirApplication.getInstance().isActionErrorSeen())
        {
            mLlSlideNotification.setVisibility(View.VISIBLE);
            mTvSlideNotificationTitle.setText(R.string.slide_panel_notification_title_error);
            mTvSlideNotificationMessage.setText(R.string.slide_panel_notification_message_error);
            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setIsActionErrorSeen(true);
                    startSlidePanelNotificationFlow();
                }
            });
            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setText(R.string.contact_us);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    GeneralMethods.sendFeedbackEmail(MainActivity.this);
                    ShamirApplication.getInstance().setIsActionErrorSeen(true);
                    collapseSlidePanel();
                    checkTheNotificationFlowAfterResume();
                    startSlidePanelNotificationFlow();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepData", "ContactUs", "Error");
                }
            });

            mTvSlideNotificationDismissButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationDismissButton.setText(R.string.i_ll_verify);
            mTvSlideNotificationDismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setIsActionErrorSeen(true);
                    startSlidePanelNotificationFlow();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepData", "Verify", "Error");
                }
            });
        }
    }

    /**
     * The timer area has three cases: booked with a stored schedule shows the booking summary, a
     * ready report invites booking, and otherwise the countdown shows. A booked user without a
     * stored schedule model falls to the second or third case. That user also gets no card,
     * because the first card branch needs the model and the second needs the user not to be
     * booked.
     */
    private void startSlidePanelNotificationFlowForStepTwo()
    {
        final boolean isUserBooked = isUserBookedMeeting();
        final boolean isReportReady = GeneralMethods.isReportReady();
        final boolean isScheduleExpertNotificationSeen = ShamirApplication.getInstance().isScheduleExpertNotificationSeen();
        final RealmScheduleModel realmScheduleModel = RealmHelper.getInstance().getRealmScheduleModel(getRealm());

        Logger.Log("isUserBookedMeeting " + isUserBooked);
        Logger.Log("isReportReady " + isReportReady);
        Logger.Log("isScheduleExpertNotificationSeen " + isScheduleExpertNotificationSeen);
        if (realmScheduleModel != null)
        {
            Logger.Log("scheduleModel " + realmScheduleModel.getStoreName());
        }

        if (isUserBooked && realmScheduleModel != null)
        {
            Logger.Log("___________1____________");
            String place = "";
            String date = "";
            String hourRange = "";

            // Only a positive epoch is formatted, and an invalid range or store name leaves an
            // empty string, so the placeholder is always filled, at worst with empty parts.
            if (realmScheduleModel.getEpochMeetingDate() > 0)
            {
                date = DateHelper.convertScheduleEpochTimeToStringDate(realmScheduleModel.getEpochMeetingDate());
            }

            if (GeneralMethods.isValidString(realmScheduleModel.getTimeRange()))
            {
                hourRange = realmScheduleModel.getTimeRange();
                if (GeneralMethods.isValidString(date))
                {
                    String divider = getString(R.string.re_schedule_divider);
                }
            }

            if (isValidString(realmScheduleModel.getStoreName()))
            {
                place = realmScheduleModel.getStoreName();
            }

            String bookedDate = getString(R.string.re_schedule_place_holder, place, GeneralMethods.nullCheck(date), GeneralMethods.nullCheck(hourRange));
            mTvSlideTimerCounter.setVisibility(View.GONE);
            mTvSlideTimerTitle.setText(R.string.youre_booked);
            mTvSlideTimerSubTitle.setText(bookedDate);
        }
        else if (isReportReady)
        {
            Logger.Log("___________2____________");
            mTvSlideTimerCounter.setVisibility(View.GONE);
            mTvSlideTimerTitle.setText(R.string.your_lifestyle_prescription_is_ready);
            mTvSlideTimerSubTitle.setText(R.string.set_your_appointment_today);
        }
        else
        {
            Logger.Log("___________3____________");
            mTvSlideTimerCounter.setVisibility(View.VISIBLE);
            mTvSlideTimerTitle.setText(R.string.now_is_a_good_time);
            mTvSlideTimerSubTitle.setText(R.string.to_set_an_appointment_with_our_expert);
        }


        // A booked user first gets the change-of-plans card. Find store keeps the booking; Update
        // goes through doScheduleMeetingFlow, which asks before cancelling the existing booking.
        if (isUserBooked && realmScheduleModel != null && !ShamirApplication.getInstance().isReScheduleExpertNotificationSeen())
        {
            Logger.Log("___________4____________");
            mLlSlideNotification.setVisibility(View.VISIBLE);
            mTvSlideNotificationTitle.setText(R.string.change_of_plane);
            mTvSlideNotificationMessage.setText(R.string.if_you_wish_to_update_or_find_another_store_you_can);
            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setReScheduleExpertNotificationSeen(true);
                    startSlidePanelNotificationFlow();
                }
            });

            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setText(R.string.find_store);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openFindStoreActivity(null);
                    checkTheNotificationFlowAfterResume();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepMeeting", "FindStore", null);
                }
            });

            mTvSlideNotificationDismissButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationDismissButton.setText(R.string.update);
            mTvSlideNotificationDismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    doScheduleMeetingFlow();
                    checkTheNotificationFlowAfterResume();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepMeeting", "Update", null);
                }
            });
        }
        else if (!isUserBooked)
        {


            Logger.Log("___________5____________");
            // The book-now card appears for unbooked users until they close it. A ready report
            // changes only the title and message; the button is always the book-now action.
            if (!isScheduleExpertNotificationSeen)
            {
                Logger.Log("___________6____________");

                if (isReportReady)
                {
                    Logger.Log("___________7____________");
                    mTvSlideNotificationTitle.setText(R.string.its_time);
                    mTvSlideNotificationMessage.setText(R.string.to_review_it_with_our_expert);
                    mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    Logger.Log("___________8____________");
                    mTvSlideNotificationTitle.setText(R.string.save_time);
                    mTvSlideNotificationMessage.setText(R.string.set_an_appointment_with_our_expert);
                }

                mLlSlideNotification.setVisibility(View.VISIBLE);
                mTvSlideNotificationDismissButton.setVisibility(View.GONE);

                mImgCloseNotification.setVisibility(View.VISIBLE);
                mImgCloseNotification.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ShamirApplication.getInstance().setScheduleExpertNotificationSeen(true);
                        startSlidePanelNotificationFlow();
                    }
                });
                mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
                mTvSlideNotificationActionButton.setText(R.string.book_now_one_line);
                mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        doScheduleMeetingFlow();
                        checkTheNotificationFlowAfterResume();
                        FirebaseAnalyticsManager.getInstance().logEvent("StepMeeting", "BookNow", null);
                    }
                });
            }
        }
    }

    /**
     * The timer text depends only on whether the report is ready. The card offers contact or
     * find-expert before the report is ready, and code or analysis afterwards, each until its own
     * seen flag is set.
     */
    private void startSlidePanelNotificationFlowForStepThree()
    {
        final boolean isReportReady = GeneralMethods.isReportReady();
        isEcpVisit();

        if (isReportReady)
        {
            mTvSlideTimerCounter.setVisibility(View.GONE);
            mTvSlideTimerTitle.setVisibility(View.VISIBLE);
            mTvSlideTimerTitle.setText(R.string.your_lifestyle_prescription_is_ready);
            mTvSlideTimerSubTitle.setText(R.string.meet_our_expert);

        }
        else
        {
            mTvSlideTimerCounter.setVisibility(View.VISIBLE);
            mTvSlideTimerTitle.setText(R.string.meet_our_expert);
            mTvSlideTimerSubTitle.setText(R.string.meet_our_expert_timer_subtitle);
        }

        if (!isReportReady && !ShamirApplication.getInstance().isLookingForAnExpertNotificationSeen())
        {
            mLlSlideNotification.setVisibility(View.VISIBLE);
            mTvSlideNotificationTitle.setText(R.string.looking_for_an_expert);
            mTvSlideNotificationMessage.setText(R.string.if_you_wish_to_talk_with_our_exparts);

            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setLookingForAnExpertNotificationSeen(true);
                    startSlidePanelNotificationFlow();
                }
            });

            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setText(R.string.contact_me);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The re-check flag is set before the phone-entry screen opens, so the card is
                    // rebuilt when the user returns.
                    isNeedToCheckFlowAgain = true;
                    openScheduleEnterPhoneActivity("FROM_STEP_3_CONTACT_ME");
                    FirebaseAnalyticsManager.getInstance().logEvent("StepReport", "ContactMe", "NotReady");
                }
            });

            mTvSlideNotificationDismissButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationDismissButton.setText(R.string.find_expert);
            mTvSlideNotificationDismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openFindStoreActivity(null);
                    FirebaseAnalyticsManager.getInstance().logEvent("StepReport", "FindExpert", "NotReady");
                }
            });
        }
        else if (isReportReady && !ShamirApplication.getInstance().isHereIsGlimpseNotificationSeen())
        {
            mLlSlideNotification.setVisibility(View.VISIBLE);
            mTvSlideNotificationTitle.setText(R.string.here_is_a_glimpse);
            mTvSlideNotificationMessage.setText(R.string.of_your_life_style_prescription_use_the_code);

            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setHereIsGlimpseNotificationSeen(true);
                    startSlidePanelNotificationFlow();
                }
            });
            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setText(R.string.my_code);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openMyCodeActivity();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepReport", "MyCode", "Ready");
                }
            });

            mTvSlideNotificationDismissButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationDismissButton.setText(R.string.my_analysis);
            mTvSlideNotificationDismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openReportActivity();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepReport", "MyAnalysis", "Ready");
                }
            });
        }
    }

    /**
     * After a visit the step shows a thank-you message and hides the card and both buttons.
     * Otherwise it prepares a profile prompt and decides afterwards whether the card is shown.
     */
    private void startSlidePanelNotificationFlowForStepFour()
    {
        if (isEcpVisit())
        {
            mLlSlideTimer.setVisibility(View.VISIBLE);
            mTvSlideTimerCounter.setVisibility(View.GONE);
            mTvSlideTimerTitle.setText(R.string.thanks_for_visiting);
            mTvSlideTimerSubTitle.setText(R.string.stay_connected);
            mLlSlideNotification.setVisibility(View.GONE);
            mTvSlideNotificationDismissButton.setVisibility(View.GONE);
            mTvSlideNotificationActionButton.setVisibility(View.GONE);
        }
        else
        {
            mLlSlideTimer.setVisibility(View.VISIBLE);
            mTvSlideTimerCounter.setVisibility(View.GONE);
            mTvSlideTimerTitle.setText(R.string.more_to_come);
            mTvSlideTimerSubTitle.setText(R.string.once_you_meet_our_experts);
            mTvSlideNotificationDismissButton.setVisibility(View.GONE);

            mTvSlideNotificationTitle.setText(R.string.have_a_moment);
            mTvSlideNotificationMessage.setText(R.string.to_make_your_appointment_more);
            mTvSlideNotificationActionButton.setVisibility(View.VISIBLE);
            mTvSlideNotificationActionButton.setText(R.string.my_profile);
            mTvSlideNotificationActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openMyProfileActivity();
                    FirebaseAnalyticsManager.getInstance().logEvent("StepVisit", "MyProfile", null);
                }
            });

            mImgCloseNotification.setVisibility(View.VISIBLE);
            mImgCloseNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShamirApplication.getInstance().setHaveMomentNotificationSeen(true);
                    startSlidePanelNotificationFlow();
                }
            });

            // The card is hidden once closed or once the profile is complete: a positive birth
            // date and a gender that is valid and differs from the string resource used for
            // "unknown". A gender equal to that resource still shows the card.
            final PersonalInfo personalInfo = DataModelProviderImpl.getInstance().getPersonalInfo();
            final String unknownKey = getString(R.string.user_details_ws_unknown);

            if (ShamirApplication.getInstance().isHaveMomentNotificationSeen()
                    || (personalInfo != null
                    && personalInfo.getBirthDate() > 0
                    && isValidString(personalInfo.getGender())
                    && !personalInfo.getGender().equals(unknownKey)))
            {
                mLlSlideNotification.setVisibility(View.GONE);
            }
            else
            {
                mLlSlideNotification.setVisibility(View.VISIBLE);
            }
        }
    }

    private void changeSlidePanelNotificationCloseButtonToMovieButton()
    {
        mImgCloseNotification.setVisibility(View.VISIBLE);
        mImgCloseNotification.setImageResource(R.drawable.play_button);
        mImgCloseNotification.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openMovieActivityFromSlidePanel();
                checkTheNotificationFlowAfterResume();
            }
        });
    }

    /**
     * Only marks the flag; the actual re-expand and rebuild happen in onResume, after the user
     * comes back from whatever was opened.
     */
    private void checkTheNotificationFlowAfterResume()
    {
        isNeedToCheckFlowAgain = true;
    }

    /**
     * Opens the system location-source settings and marks the card for a rebuild on return.
     */
    private void startGpsIntent()
    {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        isNeedToCheckFlowAgain = true;
    }

    /**
     * Does nothing when the permission is already granted. The dialog's button requests the
     * permission. Dismissing it opens the warning dialog, passing the current rationale check as
     * the flag that decides between settings and asking again.
     */
    private void checkForLocationPermission()
    {
        if (!GeneralMethods.didLocationPermissionGranted(this))
        {
            mLocationPermissionDialogFragment = LocationPermissionDialogFragment.newInstance();
            mLocationPermissionDialogFragment.setCallback(new I_DialogFragmentCallback()
            {
                @Override
                public int describeContents()
                {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags)
                {

                }

                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onDismiss()
                {
                    showPermissionWarningDialog(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION));
                }

                @Override
                public void onDialogButtonCallback()
                {
                    FirebaseAnalyticsManager.getInstance().logEvent("Popup", "Permission", "TurnOn");
                    askLocationPermissions();
                }
            });
            mLocationPermissionDialogFragment.show(getSupportFragmentManager(), "dialog");
        }
    }


    /**
     * The toolbar contact icon opens phone entry, tagged with the header as its origin.
     */
    private void setClickListeners()
    {
        mImgToolbarContactMe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openScheduleEnterPhoneActivity("FROM_MAIN_ACTIVITY_HEADER");
            }
        });
    }


    /**
     * A booked user gets the reschedule dialog first; otherwise the scheduling screen opens
     * directly, tagged with its origin.
     */
    private void doScheduleMeetingFlow()
    {
        if (isUserBookedMeeting())
        {
            openReScheduleMeetingDialog("re-book");
        }
        else
        {
            goToScheduleExpertActivity("main screen");
        }
    }

    private void doScheduleMeetingFlowAfterReport()
    {
        if (isUserBookedMeeting())
        {
            openReScheduleMeetingDialog("re-book");
        }
        else
        {
            goToScheduleExpertActivity("after report");
        }
    }

    private void goToScheduleExpertActivity(String whereFrom)
    {
        Intent intent = new Intent(this, ScheduleExpertActivity.class);
        intent.putExtra("whereFrom", whereFrom);
        startActivity(intent);
    }

    /**
     * On confirmation the cancel request is sent without waiting for its result, which is only
     * logged. The stored schedule is deleted locally right away, the loading overlay is shown, and
     * the scheduling screen opens with the given origin tag.
     */
    private void openReScheduleMeetingDialog(String whereFrom)
    {
        openReScheduleMeetingDialog(new IReScheduleDialogFragmentCallback()
        {
            @Override
            public void onReScheduleCallback()
            {
                RequestsManager.getInstance().sendCancelScheduleToServer(getRealmScheduleModel(), new OnRequestManagerResponseListener<SetMessageResponse>()
                {
                    @Override
                    public void onRequestSucceed(SetMessageResponse data)
                    {
                        Logger.Log("");
                    }

                    @Override
                    public void onRequestFailed(String failReason)
                    {
                        Logger.Log("");

                    }

                    @Override
                    public void onInvalidToken()
                    {
                        Logger.Log("");

                    }
                });
                RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);
                setViewsBehavior();
                goToScheduleExpertActivity(whereFrom);

            }


            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {

            }

            @Override
            public void onDismiss()
            {

            }

            @Override
            public void onDialogButtonCallback()
            {

            }
        });
    }

    /**
     * timeUntilReport is a duration in milliseconds. A positive value starts a one-second
     * countdown, but only when no timer exists yet. A missing user, missing personal info or
     * non-positive duration marks the countdown as finished at once.
     */
    private void setCountDownTimerToReport(UserInfo userModel)
    {
        if (userModel != null && userModel.getPersonalInfo() != null)
        {
            final long timeUntilReport = userModel.getPersonalInfo().getTimeUntilReport();
            if (timeUntilReport > 0)
            {
                if (mCountDownTimer == null)
                {
                    mCountDownTimer = new CountDownTimer(timeUntilReport, 1000)
                    {

                        // Splits the remaining time into days, hours, minutes and seconds, each
                        // padded to two digits. For example, 93,784,000 ms gives 1 day, 2 h, 3 min
                        // and 4 s, shown as "01", "02", "03", "04". Days are unbounded, so 123
                        // days shows as "123".
                        public void onTick(long millisUntilFinished)
                        {
                            int secondsH = (int) (millisUntilFinished / 1000) % 60;
                            int minutesH = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                            int hoursH = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                            int daysH = (int) ((millisUntilFinished / (1000 * 60 * 60 * 24)));

                            String days = String.valueOf(daysH);
                            String hours = String.valueOf(hoursH);
                            String minutes = String.valueOf(minutesH);
                            String seconds = String.valueOf(secondsH);

                            if (daysH < 10)
                                days = "0" + String.valueOf(daysH);

                            if (hoursH < 10)
                                hours = "0" + String.valueOf(hoursH);

                            if (minutesH < 10)
                                minutes = "0" + String.valueOf(minutesH);

                            if (secondsH < 10)
                                seconds = "0" + String.valueOf(secondsH);

                            mTvSlideTimerCounter.setText(getString(R.string.timer_place_holder, days, hours, minutes, seconds));
                        }

                        // When the countdown ends, the finished flag is stored and the card chain
                        // is rebuilt, so step texts can switch from countdown to report-ready.
                        public void onFinish()
                        {
                            showReportReadyLayout();
                            startSlidePanelNotificationFlow();
                        }

                    };
                    mCountDownTimer.start();
                }

            }
            else
            {
                showReportReadyLayout();
            }
        }
        else
        {
            showReportReadyLayout();
        }
    }

    /**
     * Only persists that the countdown finished; no view is changed here.
     */
    private void showReportReadyLayout()
    {
        SecurePreferences.getInstance().setReportCounterFinished(true);
    }

    /**
     * Called twice: at start with tab 0 and after data arrives with mCurrentTab. Each call creates
     * a new adapter, so the two DataFragment pages are rebuilt with the fresh data, and tab fonts
     * are applied again to the new tabs.
     */
    private void initViewPager(int tabToOpen)
    {
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);

        final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(sectionsPagerAdapter);
        sectionsPagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(tabToOpen);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                mCurrentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        final TabLayoutHandler tabLayoutHandler = new TabLayoutHandler(tabLayout, this.getResources().getDisplayMetrics(), getAssets());
        tabLayoutHandler.setTabFonts(getString(R.string.avenir_next_lt_pro_demi), FONT_SIZE_SP);
    }


    /**
     * The toolbar becomes the support action bar so the menu methods above apply; the title is
     * hidden and only the icon is shown.
     */
    private void setupToolBar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(R.drawable.action_bar_icon);
        }
    }

    /**
     * Starts both fetches without waiting for either. Every completion path sets its own join flag
     * and calls continueAfterWsDataReceived, so the UI is unblocked after both have reported,
     * whether they succeeded or failed.
     */
    private void getDataFromWs()
    {
        DataModelProviderImpl.getInstance().fetchUserData(new DataModelProviderImpl.OnDataRetrievedListener()
        {
            @Override
            public void onDataRetried(final UserInfo userInfo)
            {
                // If the activity is finishing or userInfo is null, this returns without setting
                // isGetUserDataOk.
                if (!isFinishing())
                {
                    if (userInfo != null)
                    {
                        final PersonalInfo model = userInfo.getPersonalInfo();
                        if (model != null)
                        {
                            SecurePreferences.getInstance().setUserPhoneNumberPrefix(model.getCountryCode());
                            SecurePreferences.getInstance().setUserPhoneNumber(model.getPhone());
                        }

                        final MeetingDataResponse meetingModel = userInfo.getMeetingData();
                        if (meetingModel != null)
                        {
                            // The meeting from the server replaces the stored schedule, so step
                            // two and the booking checks read server data from now on.
                            RealmHelper.getInstance().setRealmScheduleModel(getRealm(), meetingModel.getStoreName(), meetingModel.getStoreId(), null, meetingModel.getMeetingTimeRange(), meetingModel.getMeetingDate());
                        }

                        // The save runs asynchronously, and success and error continue the same
                        // way, so a failed local save still moves on to the panel setup and the
                        // join.
                        RealmHelper.getInstance().saveBarDataModelResults(MainActivity.this, new I_RealmListenerCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                continueAfterRealmResultsSaved(userInfo);
                                isGetUserDataOk = true;
                                continueAfterWsDataReceived();
                            }

                            @Override
                            public void onError()
                            {
                                continueAfterRealmResultsSaved(userInfo);
                                isGetUserDataOk = true;
                                continueAfterWsDataReceived();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(String error)
            {
                // A failure still completes the join so the UI unblocks, and the overlay then
                // shows the error text without the spinner.
                isGetUserDataOk = true;
                continueAfterWsDataReceived();
                if (!isFinishing())
                {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText(error);
                    mLoadingView.toggleProgressBarVisibility(false);
                    mLoadingView.setBackgroundColor(Color.WHITE);
                }
            }

            @Override
            public void onInvalidToken()
            {
                // The join is completed before logout so the UI is not left blocked during logout.
                isGetUserDataOk = true;
                continueAfterWsDataReceived();
                logout();
            }
        });


        RequestsManager.getInstance().getUserCode(new OnRequestManagerResponseListener<GetUserCodeResponse>()
        {
            @Override
            public void onRequestSucceed(GetUserCodeResponse data)
            {
                // The flag is set before the code is saved, but the join check runs only after the
                // save call returns.
                isGetPersonalCodeOk = true;
                RealmHelper.getInstance().savePersonalCode(getRealm(), data);
                continueAfterWsDataReceived();
            }

            @Override
            public void onRequestFailed(String failReason)
            {
                isGetPersonalCodeOk = true;
                continueAfterWsDataReceived();
            }

            @Override
            public void onInvalidToken()
            {
                isGetPersonalCodeOk = true;
                continueAfterWsDataReceived();
            }
        });


    }

    /**
     * Step rules: onboarding always gives step 2. Days up to 5 give step 1. Days 6–10 give step 1
     * if booked, else 2. Day 11 gives step 3 if booked, else 2. From day 12, not booked gives 2, a
     * visit gives 4, and booked without a visit gives 3. A null user leaves the current step and
     * daysCount as they are, but the panel is still built.
     */
    private void setCurrentStepByTrackingDays(UserInfo userModel)
    {
        if (userModel != null && userModel.getPersonalInfo() != null)
        {
            daysCount = GeneralMethods.getUserDaysTrackingByRegistrationDate(userModel.getPersonalInfo().getRegDate());
            ShamirApplication.getInstance().setDaysCount(daysCount);

            if (isFromOnBoarding)
            {
                mChosenStep = STEP_2;
            }
            else if (daysCount <= 5)
            {
                mChosenStep = STEP_1;
            }
            else if (daysCount > 5 && daysCount <= 10)
            {
                if (isUserBookedMeeting())
                {
                    mChosenStep = STEP_1;
                }
                else
                {
                    mChosenStep = STEP_2;
                }

            }
            else if (daysCount == 11)
            {
                if (isUserBookedMeeting())
                {
                    mChosenStep = STEP_3;
                }
                else
                {
                    mChosenStep = STEP_2;
                }
            }
            else if (daysCount >= 12)
            {
                if (!isUserBookedMeeting())
                {
                    mChosenStep = STEP_2;
                }
                else if (isEcpVisit())
                {
                    mChosenStep = STEP_4;
                }
                else if (isUserBookedMeeting() && !isEcpVisit())
                {
                    mChosenStep = STEP_3;
                }

            }
            else
            {
                mChosenStep = STEP_4;
            }
        }

        doSlidePanelMethods();
    }

    /**
     * When both flags are set they are reset before unblocking, so any later round must again
     * collect both results before the UI is unblocked again.
     */
    final void continueAfterWsDataReceived()
    {
        if (isGetUserDataOk && isGetPersonalCodeOk)
        {
            isGetUserDataOk = false;
            isGetPersonalCodeOk = false;
            unBlockUserUI();
        }
    }

    /**
     * isWebServiceDataOk must be set before doPopUpFlowHandler, which checks it. The pager is
     * rebuilt on the current tab before the panel is built. setCurrentStepByTrackingDays runs last
     * because it builds the panel from everything stored before it. userModel must be non-null;
     * both callers pass a checked value.
     */
    final void continueAfterRealmResultsSaved(UserInfo userModel)
    {
        isWebServiceDataOk = true;
        mLoadingView.toggleViewVisibility(false);
        initViewPager(mCurrentTab);

        if (userModel.getPersonalInfo() != null)
        {
            SecurePreferences.getInstance().setUserName(userModel.getPersonalInfo().getName());
            SecurePreferences.getInstance().setRegistrationDate(userModel.getPersonalInfo().getRegDate());
            sendLorvivelIdToWsIfNeeded(userModel.getPersonalInfo().isHasLorvivelToken());
        }

        setCountDownTimerToReport(userModel);
        doPopUpFlowHandler();
        checkIfNeedToOpenReportActivity();
        setCurrentStepByTrackingDays(userModel);
    }

    /**
     * Blocks the UI while the Lorvivel link is checked. The anonymous flow runs when the client is
     * not logged in. It also runs when the server holds no token and no stored user id and token
     * pair exists. That flow shows the UI when it ends, on success or failure. A token already
     * held by the server shows the UI at once. When only the stored pair exists, it is sent to the
     * server.
     */
    private void sendLorvivelIdToWsIfNeeded(final boolean hasLorvivelToken)
    {
        // Uses the blockUI/showUI pair, separate from the blockUserUI/unBlockUserUI pair that the
        // fetch join releases.
        blockUI();
        if (!LorvivelManager.getInstance().getClient().isLoggedIn())
        {
            doLorvivelAnonymousAuthenticationFlow();
        }
        else
        {
            String lorvivelUserIdToken = SecurePreferences.getInstance().getLorvivelUserAccessToken();
            String lorvivelUserId = SecurePreferences.getInstance().getLorvivelUserId();
            if (hasLorvivelToken)
            {
                showUI();
            }
            else
            {
                if (GeneralMethods.isValidString(lorvivelUserIdToken) && GeneralMethods.isValidString(lorvivelUserId))
                {
                    LorvivelManager.getInstance().sendLorvivelDataToWs();
                    showUI();
                }
                else
                {
                    doLorvivelAnonymousAuthenticationFlow();
                }
            }
        }
    }

    /**
     * Both outcomes call showUI, so a failed anonymous flow still leaves the screen usable.
     */
    private void doLorvivelAnonymousAuthenticationFlow()
    {
        LorvivelManager.getInstance().anonymousAuthenticationFlow(this, new ILorvivelAnonymousFlowCallback()
        {
            @Override
            public void onSuccessLorvivelFlow()
            {
                Logger.Log("");
                showUI();
            }

            @Override
            public void onFailedLorvivelFlow()
            {
                Logger.Log("");
                showUI();
            }
        });
    }

    /**
     * Runs every time user data is saved, and opens the report whenever the launch intent came
     * from a report notification.
     */
    private void checkIfNeedToOpenReportActivity()
    {
        if (isFromReportNotification)
        {
            startActivity(new Intent(this, ReportNewActivity.class));
        }
    }


    /**
     * When neverAskAgainSelected is true the button opens the app's settings page, since the
     * system no longer shows the request; otherwise it requests the permission again. The tag
     * differs from the other dialogs' "dialog" tag.
     */
    private void showPermissionWarningDialog(final boolean neverAskAgainSelected)
    {
        mLocationPermissionWarningDialogFragment = LocationPermissionWarningDialogFragment.newInstance(new I_DialogFragmentCallback()
        {
            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {

            }

            @Override
            public void onDismiss()
            {

            }

            @Override
            public void onDialogButtonCallback()
            {
                if (neverAskAgainSelected)
                {
                    isSendToSettingsFromPermission = true;
                    startInstalledAppDetailsActivity();
                }
                else
                {
                    askLocationPermissions();
                }
            }
        });
        mLocationPermissionWarningDialogFragment.show(getSupportFragmentManager(), "dialogg");
    }


    /**
     * Requests only fine location; the result comes back through onRequestPermissionsResult with
     * the same request code.
     */
    private void askLocationPermissions()
    {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.Requests.REQUEST_PERMISSIONS);
    }

    /**
     * The first denied entry opens the warning path and returns. When nothing is denied, the card
     * is rebuilt, the location service is started and user details are sent. An empty grantResults
     * array skips the loop and takes the granted path.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.d(LOG_TAG, "onRequestPermissionsResult");
        switch (requestCode)
        {
            case Constants.Requests.REQUEST_PERMISSIONS:
            {
                for (int i = 0; i < grantResults.length; i++)
                {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    {
                        showRationalDialog(permissions[i]);
                        return;
                    }
                }
                onPermissionGranted();
                GeneralMethods.updateUserDetails(MainActivity.this);
                break;
            }
        }
    }

    private void onPermissionGranted()
    {
        startSlidePanelNotificationFlow();
        GeneralMethods.startServiceForCurrentLocation(this);
    }


    /**
     * After a denial, shouldShowRequestPermissionRationale returning false means the user chose
     * not to be asked again, so the negated value tells the warning dialog to send the user to
     * settings.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showRationalDialog(String permission)
    {
        showPermissionWarningDialog(!shouldShowRequestPermissionRationale(permission));
    }

    /**
     * Opens this package's details page in a new task, with no history and excluded from recents.
     * It also marks the card for a rebuild on return.
     */
    private void startInstalledAppDetailsActivity()
    {
        isNeedToCheckFlowAgain = true;
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    /**
     * Any dialog already shown is dismissed first. Then, once data has loaded, the location check
     * is scheduled with a 1000 ms argument and skipped if a permission dialog is already on
     * screen.
     */
    private void doPopUpFlowHandler()
    {
        dismissAllDialogs();
        if (isWebServiceDataOk)
        {
            GeneralMethods.customHandler(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isInMiddleOfPermissionFlow())
                    {
                        checkForLocationPermission();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Returns true only when both dialogs have been created and at least one of them is showing;
     * if only the first dialog was ever created, this returns false even while it is visible.
     */
    private boolean isInMiddleOfPermissionFlow()
    {
        if (mLocationPermissionDialogFragment != null && mLocationPermissionWarningDialogFragment != null)
            return mLocationPermissionDialogFragment.isShowing() || mLocationPermissionWarningDialogFragment.isShowing();
        else
            return false;
    }

    private void dismissAllDialogs()
    {
        dismissSingleDialog(mLocationPermissionDialogFragment);
        dismissSingleDialog(mReportReadyDialogFragment);
        dismissSingleDialog(mLocationPermissionWarningDialogFragment);
    }

    /**
     * Null-safe: dialogs that were never created or are already gone are skipped.
     */
    private void dismissSingleDialog(BaseDialogFragment dialogFragment)
    {
        if (dialogFragment != null && dialogFragment.isShowing())
            dialogFragment.dismiss();
    }


    /**
     * Marks the card for a rebuild because profile edits can hide the step-four card.
     */
    private void openMyProfileActivity()
    {
        startActivity(new Intent(this, ProfileActivity.class));
        checkTheNotificationFlowAfterResume();
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; only Yes logs out, and Cancel just
     * closes it.
     */
    private void showLogoutWarningDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.logout_dialog_message, getString(R.string.app_name)))
                .setCancelable(false);

        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                logout();
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        });

        mLogoutWarningDialog = alertDialogBuilder.create();
        mLogoutWarningDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.i(LOG_TAG, "KeyDown" + keyCode);
        // The hardware menu key is consumed here with tracking started, so it never reaches the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause()
    {
        // The application is told about the pause before the superclass handles it.
        ShamirApplication.activityPaused();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        ShamirApplication.activityResumed();
        super.onResume();
        // The launch intent's popup extra is removed after handling, so the congratulations dialog
        // shows once rather than on every resume.
        handlePush(getIntent());
        getIntent().removeExtra("show_congradulations_popup");
        // Returning from the settings page re-runs the popup flow once, which shows the permission
        // dialog again if the permission is still missing.
        if (isSendToSettingsFromPermission)
        {
            doPopUpFlowHandler();
            isSendToSettingsFromPermission = false;
        }

        // Re-expands the panel and rebuilds the card for anything changed outside this screen,
        // then clears the flag so later resumes skip this.
        if (isNeedToCheckFlowAgain)
        {
            expandSlidePanel();
            startSlidePanelNotificationFlow();
            isNeedToCheckFlowAgain = false;
        }

    }

    @Override
    protected void onDestroy()
    {
        // The timer is cancelled so it stops updating views after destruction, and the link opened
        // by initLorvivelConnection in afterInit is closed.
        super.onDestroy();
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
        }
        LorvivelManager.getInstance().disconnect();
    }

    /**
     * Two pages, each a DataFragment created from its position; positions 0 and 1 have titles, and
     * any other position gets null.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter
    {

        SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return DataFragment.newInstance(position);
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return getString(R.string.life_style);
                case 1:
                    return getString(R.string.exposures);
                default:
                    return null;
            }
        }
    }

    /**
     * Supplies the layout resource whose view ids init looks up.
     */
    @Override
    protected int setLayout()
    {
        return R.layout.activity_main;
    }


}
