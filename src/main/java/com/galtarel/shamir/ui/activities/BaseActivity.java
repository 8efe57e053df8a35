/*
 * Base for the app's screens, building on the font and language wrapping of its parent class.
 * onCreate fixes the setup order: it opens a Realm instance, attaches a keyboard listener, sets
 * the status bar colour, inflates the layout from setLayout(), then calls beforeInit, init and
 * afterInit, which subclasses implement. It also holds shared helpers for toolbars, dialogs, a
 * date picker, country-code spinners, launching the text-editing screen for a result, Play
 * services checks, logout and a double-press-to-exit back button. The Realm, the dialogs and the
 * keyboard listener belong to the activity and are released in onDestroy.
 */
package com.galtarel.shamir.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.LogoutResponse;
import com.galtarel.shamir.services.network.responses.PersonalInfo;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.adapters.CountryCodeSpinnerAdapter;
import com.galtarel.shamir.ui.customWidgets.AppSpinner;
import com.galtarel.shamir.ui.dialogs.ErrorDialogFragment;
import com.galtarel.shamir.ui.dialogs.LoadingDialog;
import com.galtarel.shamir.ui.dialogs.ReScheduleMeetingDialogFragment;
import com.galtarel.shamir.ui.interfaces.ICountryCodeSpinnerCallback;
import com.galtarel.shamir.ui.interfaces.IReScheduleDialogFragmentCallback;
import com.galtarel.shamir.ui.interfaces.I_AlertDialogCallback;
import com.galtarel.shamir.ui.interfaces.I_CountryCodeSpinnerCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.helpers.RealmHelper;
import com.galtarel.shamir.utils.objects.CountryCodeObject;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * dedicated for application
 */
public abstract class BaseActivity extends BaseFontsSupportedActivity {

    private final static String LOG_TAG = "BaseActivity";
    /**
     * Window in milliseconds in which a second back press closes the screen once the exit delay is
     * on.
     */
    private final static long EXIT_TIME = 2000;
    private ViewGroup mRootLayout;
    private ErrorDialogFragment mErrorDialogFragment;
    protected boolean isKeyboardOpen = false;
    private boolean isReadyToExit = false;
    private DatePickerDialog mDatePickerSpinnerDialog;
    /**
     * mProgressDialog is the blocker used by blockUI/showUI; mAlertDialog is kept so that
     * showCustomAlertDialog never stacks a second alert over a visible one.
     */
    private AlertDialog mProgressDialog, mAlertDialog;
    /**
     * Opened in onCreate and closed in onDestroy, so getRealm() and the helpers that read schedule
     * data only work between those two calls.
     */
    private Realm realm;

    /**
     * Runs on every layout pass of the content root and treats any height not taken by the status
     * bar, the navigation bar or the visible frame as the soft keyboard.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The bar heights come from the platform's own dimension resources; if a resource is
            // missing its id is 0 and that bar counts as 0 pixels.
            int nbHeightId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            boolean hasNavBar = nbHeightId > 0;
            int navigationBarHeight = hasNavBar ? getResources().getDimensionPixelSize(nbHeightId) : 0;

            int sbHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            boolean hasSbBar = sbHeightId > 0;
            int statusBarHeight = hasSbBar ? getResources().getDimensionPixelSize(sbHeightId) : 0;

            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int screenHeight = mRootLayout.getRootView().getHeight();
            // Example: a 1920 px root, a 72 px status bar, a 144 px navigation bar and a 1704 px
            // visible frame give 1920 - (72 + 144 + 1704) = 0, so the keyboard counts as hidden;
            // if the frame shrinks to 900 px the result is 804 and the keyboard counts as shown.
            int keyboardHeight = screenHeight - (statusBarHeight + navigationBarHeight + rect.height());
            Log.i(LOG_TAG, "onGlobalLayout: keyboardHeight <= 0" + (keyboardHeight <= 0));
            // Fires on every layout pass, not only on changes, so the keyboard hooks can be called
            // many times in a row with the same state.
            if (keyboardHeight <= 0) {
                onHideKeyboard();
            } else {
                onShowKeyboard();
            }
        }
    };

    private boolean mIsKeyboardListenersAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Realm is opened before init() so that subclasses can read the database during setup.
        realm = Realm.getDefaultInstance();
        attachKeyboardListeners();
        setStatusBarColor();
        isNeedExitDelay = false;
        // The loading dialog is created before the subclass hooks run, so blockUserUI() is already
        // usable inside init().
        mLoadingDialog = new LoadingDialog(this);
        // The layout must be set before the three hooks so that subclasses can find their views in
        // them.
        setContentView(setLayout());
        beforeInit();
        init();
        afterInit();
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Returns the layout resource id that onCreate passes to setContentView.
     */
    protected abstract int setLayout();

    protected abstract void beforeInit();

    protected abstract void init();

    protected abstract void afterInit();

    /**
     * Needs a Toolbar with id toolbar in the layout and a non-null title; otherwise nothing is
     * set. The up arrow it turns on is handled by onOptionsItemSelected.
     */
    protected void setSimpleToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null && title != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(title);
            }

        }
    }

    /**
     * Same as setSimpleToolbar, but also needs the collapsing_toolbar layout. It sets the title on
     * both views and sets the collapsed title colour and scrim colour of the collapsing layout.
     */
    protected void setSimpleCollapseToolbar(String title) {
        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null && appBarLayout != null && title != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
                appBarLayout.setTitle(title);
                appBarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
                appBarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.charcoal_grey));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The home/up button closes this activity instead of going to a parent activity; all other
        // items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    /**
     * Opens the web view screen with the terms URL and title passed as "url" and "title" extras.
     */
    public void openTermsOfUserActivity() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", ((getString(R.string.terms_of_use_url))));
        intent.putExtra("title", getString(R.string.terms_of_use));
        startActivity(intent);
    }

    public void openPrivatePolicyActivity() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", ((getString(R.string.privacy_policy_url))));
        startActivity(intent);
    }

    /**
     * Shows the LoadingDialog. It is separate from blockUI/showUI, which use their own
     * AlertDialog, so each must be undone with its own counterpart.
     */
    protected void blockUserUI() {
        if (mLoadingDialog != null)
            mLoadingDialog.show();
    }

    protected void unBlockUserUI() {
        // Dismissing is skipped while the activity is finishing.
        if (mLoadingDialog != null && !isFinishing())
            mLoadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports foreground state to the application; onPause and onDestroy report it going away.
        ShamirApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any blockUI progress dialog whenever the screen leaves the foreground.
        showUI();
        ShamirApplication.activityPaused();
    }

    private void setStatusBarColor() {
        // Status bar colouring needs API 21; on older devices the default status bar is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
        }
    }

    /**
     * Hooks called from the layout listener; subclasses can override them but should keep updating
     * isKeyboardOpen.
     */
    protected void onShowKeyboard() {
        isKeyboardOpen = true;
    }

    protected void onHideKeyboard() {
        isKeyboardOpen = false;
    }

    /**
     * Runs at most once per activity because of the flag. If the content root is not found, no
     * listener is added.
     */
    protected void attachKeyboardListeners() {
        if (mIsKeyboardListenersAttached) {
            return;
        }

        mRootLayout = (ViewGroup) findViewById(android.R.id.content);
        if (mRootLayout != null) {
            mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
        }

        mIsKeyboardListenersAttached = true;
    }

    /**
     * Adds a full-width horizontal divider between items; both margins use the zero dimension. A
     * null RecyclerView is ignored.
     */
    public void createRecycleViewDivider(RecyclerView recyclerView, @DimenRes int dividerSizeResId, @ColorRes int dividerColorResId) {
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                    .color(ContextCompat.getColor(this, dividerColorResId))
                    .sizeResId(dividerSizeResId)
                    .marginResId(R.dimen.zero, R.dimen.zero)
                    .build());
        }
    }

    /**
     * open date picker dialog
     *
     * @param defaultDate from which date it will start show dates, it also defines the month the user will see
     * @param iCallback   to return the date selected
     */
    public void showDatePicker(Calendar defaultDate, final DatePickerDialog.OnDateSetListener iCallback) {
        // Returns early while a picker is already on screen, so repeated taps never open two
        // pickers.
        if (mDatePickerSpinnerDialog != null && mDatePickerSpinnerDialog.isShowing()) {
            return;
        }

        // Hides the soft keyboard first so that it does not cover the spinner dialog.
        hideKeyboard();
        SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder();
        builder.context(this);
        builder.spinnerTheme(R.style.DatePickerStyle);
        // The wrapper forwards the chosen date to the caller and allows a null callback.
        // monthOfYear is zero-based, as in Calendar.MONTH.
        builder.callback(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (iCallback != null) {
                    iCallback.onDateSet(view, year, monthOfYear, dayOfMonth);
                }
            }
        });

        if (defaultDate != null) {

            builder.defaultDate(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                    defaultDate.get(Calendar.DAY_OF_MONTH));

        } else {
            // Without a default date the picker opens on the fixed default date set in Constants.
            builder.defaultDate(Constants.DEFAULT_YEAR, Constants.DEFAULT_MONTH, Constants.DEFAULT_DAY);

        }

        Calendar today = Calendar.getInstance();
        // The latest date offered is today, so only past or current dates can be picked.
        builder.maxDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        mDatePickerSpinnerDialog = builder.build();
        mDatePickerSpinnerDialog.show();
    }

    /**
     * Closes the soft keyboard using the window token of the focused view; if no view has focus
     * there is no token and nothing happens.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A resource id of 0 or less leaves out the title, message or that button, so callers pass 0
     * for parts they do not need.
     */
    @SuppressLint("ResourceType")
    public void showCustomAlertDialog(@StringRes int title, @StringRes int message, @StringRes int btnPositive,
                                      @StringRes int btnNegative, boolean isCancelable,
                                      final I_AlertDialogCallback callback) {
        // Ignores the request while another custom alert is visible; a dismissed or cancelled
        // alert stops blocking new ones because isShowing() then returns false.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (title > 0)
            builder.setTitle(title);

        if (message > 0)
            builder.setMessage(message);

        builder.setCancelable(isCancelable);

        if (btnPositive > 0) {
            builder.setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Drops the reference before calling the callback, so the callback can open a
                    // new alert right away.
                    mAlertDialog = null;
                    if (callback != null)
                        callback.onPositiveButtonCallback(dialog);
                }
            });
        }

        if (btnNegative > 0) {
            builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mAlertDialog = null;
                    if (callback != null)
                        callback.onNegativeButtonCallback(dialog);
                }
            });
        }

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Shows the error dialog with a null message, leaving the text to ErrorDialogFragment.
     */
    public void showErrorDialog() {
        showErrorDialog(null);
    }

    public void showErrorDialog(String message) {
        // Makes a new fragment only when none exists or the previous one is no longer showing, so
        // errors arriving together give one dialog.
        if (mErrorDialogFragment == null || !mErrorDialogFragment.isShowing()) {
            mErrorDialogFragment = ErrorDialogFragment.newInstance(message);
            mErrorDialogFragment.show(getSupportFragmentManager(), "Diag");
        }
    }

    /**
     * A non-cancellable alert with "go to settings" and "cancel" buttons, whose choice goes to the
     * callback.
     */
    public void showEnableLocationServiceDialog(final I_AlertDialogCallback callback) {
        showCustomAlertDialog(R.string.gps_network_not_enabled, R.string.open_location_settings, R.string.go_to_setting,
                R.string.cancel, false, callback);
    }

    public void blockUI() {
        blockUI(getString(R.string.please_wait));
    }

    /**
     * Builds a non-cancellable dialog from fragment_loading and puts the given text into its
     * error_text view.
     */
    public void blockUI(String text) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        int layout = R.layout.fragment_loading;
        View dialogView = inflater.inflate(layout, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        TextView textView = (TextView) dialogView.findViewById(R.id.error_text);
        textView.setText(text);
        // Dismisses an earlier progress dialog before replacing the field, so the old dialog is
        // not left on screen with no reference to it.
        showUI();
        mProgressDialog = dialogBuilder.create();
        // A dialog is not shown on an activity that is finishing.
        if (!isFinishing())
            mProgressDialog.show();
    }

    public void showUI() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Returns true only for non-null, non-empty strings; a string made only of spaces still counts
     * as valid.
     */
    public boolean isValidString(String data) {
        return data != null && !TextUtils.isEmpty(data);

    }

    /**
     * Null messages are ignored; any other text shows as a long toast.
     */
    public void toast(String msg) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void openReScheduleMeetingDialog(IReScheduleDialogFragmentCallback callback) {
        ReScheduleMeetingDialogFragment.newInstance(callback).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The extras tell the phone screen which back-button text to show and that it only has to send
     * the phone number.
     */
    public void openScheduleEnterPhoneActivity(String backButtonString) {
        Intent intent = new Intent(this, ScheduleEnterPhoneActivity.class);
        intent.putExtra("whereFrom", backButtonString);
        intent.putExtra("isNeedToSendPhoneOnly", true);
        startActivity(intent);
    }

    /**
     * Counts a meeting as booked if the stored schedule has a store city, store name or time
     * range, or a meeting date after the epoch. A missing record gives false.
     */
    public boolean isUserBookedMeeting() {
        RealmScheduleModel realmScheduleModel = RealmHelper.getInstance().getRealmScheduleModel(getRealm());
        return (realmScheduleModel != null) && (isValidString(realmScheduleModel.getStoreCity())
                || isValidString(realmScheduleModel.getStoreName())
                || isValidString(realmScheduleModel.getTimeRange())
                || (realmScheduleModel.getEpochMeetingDate() > 0));
    }

    /**
     * True only when the cached personal info exists and has an ECP visit entry.
     */
    public boolean isEcpVisit() {
        PersonalInfo personalInfo = DataModelProviderImpl.getInstance().getPersonalInfo();
        return personalInfo != null && personalInfo.getEcpVisit() != null;
    }

    public RealmScheduleModel getRealmScheduleModel() {
        return RealmHelper.getInstance().getRealmScheduleModel(getRealm());
    }

    /**
     * Reads the edited text back under the same "editTextResult" key that
     * openEditTextActivityForResults uses for the starting text; returns null if there is no
     * result intent or the key is missing.
     */
    public String getEditTextActivityStringResults(Intent data) {
        if (data != null && data.getExtras() != null && data.hasExtra("editTextResult")) {
            return data.getExtras().getString("editTextResult");
        }
        return null;
    }

    /**
     * With a fragment, the request goes through fragment.startActivityForResult so that the result
     * comes back to that fragment's onActivityResult; with null it comes back to this activity.
     */
    public void openEditTextActivityForResults(Fragment fragment, String text, int maxLength, int inputType, @StringRes int hint,
                                               @StringRes int titleRes, int requestCode) {
        Intent intent = new Intent(this, EditTextActivity.class);
        intent.putExtra("editTextResult", text);
        intent.putExtra("maxChars", maxLength);
        intent.putExtra("inputType", inputType);
        intent.putExtra("hint", hint);
        intent.putExtra("title", titleRes);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The overloads below only choose the input type: plain text, the caller's own, multi-line
     * text, or a decimal number.
     */
    public void openEditTextActivityForResultsTextInput(String text, int maxLength, @StringRes int hint,
                                                        @StringRes int titleRes, int requestCode) {
        openEditTextActivityForResults(null, text, maxLength, InputType.TYPE_CLASS_TEXT, hint, titleRes, requestCode);
    }

    public void openEditTextActivityForResults(String text, int maxLength, int inputType, @StringRes int hint,
                                               @StringRes int titleRes, int requestCode) {
        openEditTextActivityForResults(null, text, maxLength, inputType, hint, titleRes, requestCode);
    }

    public void openEditTextMultiLinesActivityForResults(String text, int maxLength, @StringRes int hint,
                                                         @StringRes int titleRes, int requestCode) {
        openEditTextActivityForResults(null, text, maxLength,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                hint, titleRes, requestCode);
    }

    public void openEditTextMultiLinesFromFragmentActivityForResults(Fragment fragment, String text, int maxLength, @StringRes int hint,
                                                                     @StringRes int titleRes, int requestCode) {
        openEditTextActivityForResults(fragment, text, maxLength,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                hint, titleRes, requestCode);
    }

    public void openEditTextNumericActivityForResults(String text, int maxLength, @StringRes int hint,
                                                      @StringRes int titleRes, int requestCode) {
        openEditTextActivityForResults(text, maxLength,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, hint, titleRes, requestCode);
    }

    /**
     * @param iSpinnerCountryCode object to set with country code list
     */
    public void setCountryCodeSpinner(final AppSpinner iSpinnerCountryCode, final ICountryCodeSpinnerCallback callback) {
        // Does nothing unless both the spinner and the callback are given.
        if (iSpinnerCountryCode != null && callback != null) {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // Builds one entry per region that libphonenumber supports, with its dialling code and
            // its name in the current locale.
            final Set<String> regions = getSupportedRegions(phoneNumberUtil);
            ArrayList<CountryCodeObject> countryCodeObjects = new ArrayList<>();
            for (String region : regions) {
                CountryCodeObject countryCodeObject = new CountryCodeObject();
                countryCodeObject.regionCode = region;
                countryCodeObject.countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
                countryCodeObject.regionName = getRegionDisplayName(region, Locale.getDefault());
                countryCodeObjects.add(countryCodeObject);
            }
            // Sorts entries by display name, ignoring case, so the list is in alphabetical order
            // for the user's language.
            Collections.sort(countryCodeObjects, new Comparator<CountryCodeObject>() {
                @Override
                public int compare(CountryCodeObject lhs, CountryCodeObject rhs) {
                    return lhs.regionName.compareToIgnoreCase(rhs.regionName);
                }
            });
            final CountryCodeSpinnerAdapter adapter = new CountryCodeSpinnerAdapter(this, countryCodeObjects, new I_CountryCodeSpinnerCallback() {

                @Override
                public void onItemSelected(CountryCodeObject countryCodeObject, int position) {
                    if (countryCodeObject != null) {
                        int countryCode = countryCodeObject.countryCode;
                        String regionName = countryCodeObject.regionName;
                        // The empty string makes this a string join; without it, '+' plus an int
                        // would be added as numbers. Example: code 44 gives "+44".
                        String countryNameData = '+' + "" + countryCode;
                        iSpinnerCountryCode.setText(countryNameData);
                        callback.onPhoneCountryCodeCallback(countryCode);
                        callback.onPhoneStringCallback(countryNameData);
                    }
                    // The spinner's dropdown is closed after every selection, even when the item
                    // is null.
                    iSpinnerCountryCode.detachFromWindow();
                }
            });
            iSpinnerCountryCode.setAdapter(adapter);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Sets the first value: a saved phone prefix wins, and only the text is set, with no
            // callback. Without one, the SIM's country decides the selected row and fires both
            // callbacks. With no TelephonyManager no first value is set.
            if (telephonyManager != null) {
                String prefix = SecurePreferences.getInstance().getUserPhoneNumberPrefix();
                if (GeneralMethods.isValidString(prefix)) {
                    iSpinnerCountryCode.setText(prefix);

                } else {

                    //uppercase the region code for safety
                    String id = telephonyManager.getSimCountryIso().toUpperCase(Locale.US);
                    CountryCodeObject countryCodeObject = new CountryCodeObject();
                    countryCodeObject.regionCode = id;
                    countryCodeObject.countryCode = phoneNumberUtil.getCountryCodeForRegion(id);
                    // The adapter finds the row that matches this region, so the list opens on the
                    // user's country.
                    iSpinnerCountryCode.setSelection(adapter.getPositionForId(countryCodeObject));
                    int countryCode = phoneNumberUtil.getCountryCodeForRegion(id);
                    String countryNameData = '+' + "" + countryCode;
                    iSpinnerCountryCode.setText(countryNameData);
                    callback.onPhoneCountryCodeCallback(countryCode);
                    callback.onPhoneStringCallback(countryNameData);

                }
            }
        }
    }

    /**
     * Asks for getSupportedRegions first and falls back to getSupportedCountries, both by
     * reflection. Any other failure gives an empty set, and the spinner then has no entries.
     */
    private Set<String> getSupportedRegions(PhoneNumberUtil phoneNumberUtil) {
        //gets supported regions, depending on whether the library is old or new (Methods naming changed)
        try {
            try {
                return (Set<String>) phoneNumberUtil.getClass().getMethod("getSupportedRegions").invoke(phoneNumberUtil);
            } catch (NoSuchMethodException e) {
                // Falls through and tries old method
            }
            return (Set<String>) phoneNumberUtil.getClass().getMethod("getSupportedCountries").invoke(phoneNumberUtil);
        } catch (Exception e) {
            // Shouldn't happen as one of the 2 methods above will succeed
            return new HashSet<>();
        }
    }

    /**
     * Get the name of the country specific to the provided locale
     *
     * @param regionCode The ISO 3166-1 two letters country code.
     * @param locale     to define the language you want its name in
     * @return name of the country according to the locale
     */
    public String getRegionDisplayName(String regionCode, Locale locale) {
        // "ZZ" (unknown region) and "001" (non-geographic numbers) give an empty name; other codes
        // are resolved through Locale, so "DE" with an English locale gives "Germany".
        return ((regionCode == null || regionCode.equals("ZZ") || regionCode.equals("001")) ? ""
                : new Locale("", regionCode).getDisplayCountry(locale));
    }

    public boolean isPlayServiceAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // If the user can fix the problem, Google's resolution dialog is shown and the activity
        // stays; if not, the activity finishes. Both cases return false.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        500).show();
            } else {

                Logger.Log("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    public void logout() {
        // The server logout is sent, but local data is cleared right away without waiting, and the
        // outcome of the request is ignored.
        RequestsManager.getInstance().logout(new OnRequestManagerResponseListener<LogoutResponse>() {
            @Override
            public void onRequestSucceed(LogoutResponse response) {
                // doesn't matter
            }

            @Override
            public void onRequestFailed(String error) {
                // doesn't matter
            }

            @Override
            public void onInvalidToken() {
                // doesn't matter, local data is cleared below
            }
        });
        clearTokenAndLogout();
    }

    /**
     * The order matters: the brand id is read before the secure preferences are wiped and written
     * back afterwards, and the tutorial and movie flags are set again so that they do not show
     * after logging in again.
     */
    protected void clearTokenAndLogout() {
        DataModelProviderImpl.getInstance().clearData();
        removeFcmToken();
        int brandId = SecurePreferences.getInstance().getBrandId();
        SecurePreferences.getInstance().clearSecureSharedPreferences();
        ShamirApplication.getInstance().resetAllDataAfterLogout();
        SecurePreferences.getInstance().setBrandId(brandId);
        SecurePreferences.getInstance().setTutorialShown(true);
        SecurePreferences.getInstance().setMovieShown(true);
        // Deletes the stored schedule so isUserBookedMeeting returns false for the next user, then
        // starts the launch screen and closes this one.
        RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);
        LorvivelManager.getInstance().forgetMe(this);
        startActivity(new Intent(this, LaunchActivity.class));
        finish();
    }

    /**
     * deleteInstanceId blocks on network I/O, so it runs on a new thread. The following getToken
     * call asks for a fresh token for the new instance id.
     */
    private void removeFcmToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    FirebaseInstanceId.getInstance().getToken();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the layout listener added in attachKeyboardListeners, so it stops running on a
        // destroyed activity.
        if (mIsKeyboardListenersAttached) {
            mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardLayoutListener);
        }

        if (mDatePickerSpinnerDialog != null && mDatePickerSpinnerDialog.isShowing()) {
            mDatePickerSpinnerDialog.dismiss();
        }
        // Closes the Realm opened in onCreate; after this getRealm() returns a closed instance.
        if (realm != null) {
            realm.close();
        }
        ShamirApplication.activityPaused();
    }

    /**
     * Both are set up in onCreate; the exit delay starts off and subclasses turn it on with
     * setNeedExitDelay().
     */
    private boolean isNeedExitDelay;
    private LoadingDialog mLoadingDialog;

    protected void setNeedExitDelay() {
        this.isNeedExitDelay = true;
    }

    @Override
    public void onBackPressed() {
        // The double-press rule only applies when the delay is on and no fragment is on the back
        // stack; otherwise back works as usual. Example: a press at 0 ms shows the toast, and a
        // second press before 2000 ms finishes the screen.
        if (isNeedExitDelay && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (isReadyToExit)
                finish();
            startExitTimer();
        } else
            super.onBackPressed();
    }

    /**
     * Shows the hint and arms the exit flag; the Runnable scheduled through
     * GeneralMethods.customHandler clears it after EXIT_TIME, so a later press starts over.
     */
    private void startExitTimer() {
        Toast.makeText(getApplicationContext(), getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
        isReadyToExit = true;
        GeneralMethods.customHandler(new Runnable() {
            @Override
            public void run() {
                isReadyToExit = false;
            }
        }, EXIT_TIME);
    }
}
