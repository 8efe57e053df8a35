/*
 * Lets the user book a meeting at a store: the store list comes from a location-based request, and
 * the date and time slot are chosen in a picker and spinners. After the views are bound, afterInit
 * fetches stores, wires the send button and date picker, fills the city and time spinners, and
 * registers a local receiver that re-fetches stores when a location update arrives. Send validates
 * the form, saves the choice to Realm and shows a booked dialog. Dismissing that dialog posts the
 * schedule to the server, while its button opens the phone-entry screen instead.
 */
package com.galtarel.shamir.ui.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.FirebaseAnalyticsManager;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresResponse;
import com.galtarel.shamir.ui.adapters.ScheduleExpertLocationSpinnerAdapter;
import com.galtarel.shamir.ui.adapters.ScheduleExpertSpinnerAdapter;
import com.galtarel.shamir.ui.customWidgets.ScheduleExpertSpinner;
import com.galtarel.shamir.ui.dialogs.BookedDialogFragment;
import com.galtarel.shamir.ui.dialogs.NoStoreDialogFragment;
import com.galtarel.shamir.ui.interfaces.I_AlertDialogCallback;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.ui.interfaces.I_SpinnerCallback;
import com.galtarel.shamir.ui.interfaces.I_SpinnerScheduleCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.helpers.DateHelper;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScheduleExpertActivity extends BaseActivity {

    private DatePickerDialog mDatePickerDialog;

    private ScheduleExpertSpinner mSpinnerCities;
    private ScheduleExpertSpinner mSpinnerStores;
    private ScheduleExpertSpinner mSpinnerDate;
    private ScheduleExpertSpinner mSpinnerMeetingTime;
    private TextView mTvSend;

    /**
     * City chosen in the city spinner. It is sent to the server but never checked by checkTheForm,
     * since that spinner is hidden.
     */
    private String strCity = null;
    private String strDate = null;
    /**
     * Millis of the picked date; 0 means no date has been picked yet, which checkTheForm treats as
     * missing.
     */
    private long epochDate = 0;
    private String strMeetingTime = null;
    /**
     * Holds the picked year, month and day; it also seeds the picker, so reopening it starts at
     * the last choice.
     */
    private Calendar mScheduleCalendar = Calendar.getInstance();
    private ArrayList<GetStoresItemResponse> mStoresList = new ArrayList<>();
    /**
     * Non-null only while a booked dialog is open; openBookedDialogFragment refuses to open a
     * second one until a callback resets it.
     */
    private BookedDialogFragment mBookedDialogFragment = null;
    private GetStoresItemResponseStoreGeneralData mStoreGeneralData = null;
    private String strFrom = "";
    /**
     * Set after a failed send, so the next dismissal of the booked dialog goes straight to the
     * main screen instead of sending again.
     */
    private boolean isCanExitWithoutSendDetails = false;
    /**
     * Remembers that the user went to location settings from the GPS dialog, so onResume can start
     * location tracking on return.
     */
    private boolean isYesButtonClickFromGpsDialog = false;


    /**
     * Re-fetches stores only for broadcasts that carry the "locationUpdate" extra; it listens on
     * the filter registered in afterInit.
     */
    private BroadcastReceiver mLocationBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("locationUpdate")) {
                getStoresByLocationData();
            }
        }
    };

    @Override
    protected int setLayout() {
        return R.layout.activity_schedule_expert;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.set_a_meeting));
        getIntentExtras();
    }

    private void getIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Falls back to an empty string when the extra is absent, so strFrom is never null.
            strFrom = intent.getExtras().getString("whereFrom", "");
        }
    }
    @Override
    protected void init() {
        mSpinnerCities = findViewById(R.id.spinnerCity);
        mSpinnerStores = findViewById(R.id.spinnerStore);
        mSpinnerDate = findViewById(R.id.spinnerDate);
        mSpinnerMeetingTime = findViewById(R.id.spinnerTime);
        mTvSend = findViewById(R.id.tvSend);
    }

    @Override
    protected void afterInit() {
        setViewsBehavior();
        // Runs before the spinners are filled; when GPS is off it shows the enable-location dialog
        // and no store request is made.
        getStoresByLocationData();
        setClickListeners();
        setCitiesSpinner();
        setTimeSpinner();
        // Registered last and removed in onDestroy, so location broadcasts trigger a new store
        // fetch for as long as the activity lives.
        LocalBroadcastManager.getInstance(ScheduleExpertActivity.this).registerReceiver(mLocationBroadcast, new IntentFilter("push_intent_filter_schedule_expert_activity"));
    }

    private void setViewsBehavior() {
        // The city spinner is hidden, so strCity stays null unless it is set elsewhere.
        mSpinnerCities.setVisibility(View.GONE);
    }

    private void getStoresByLocationData() {
        if (GeneralMethods.isGPSEnable(this)) {
            // Blocks the UI during the request; each callback calls showUI so it is always
            // released.
            blockUI();
            RequestsManager.getInstance().getStoresByLocation(ShamirApplication.getInstance().getCurrentLocation(), new OnRequestManagerResponseListener<GetStoresResponse>() {
                @Override
                public void onRequestSucceed(GetStoresResponse response) {
                    if (response != null) {
                        // A null response keeps the previous list, and the spinner is rebuilt with
                        // it either way.
                        mStoresList = response.getStoresList();
                    }
                    setStoresSpinner();
                    showUI();
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    showUI();
                }

                @Override
                public void onInvalidToken() {
                    showUI();
                }
            });
        } else {
            showEnableLocationServiceDialog(new I_AlertDialogCallback() {
                @Override
                public void onPositiveButtonCallback(DialogInterface dialog) {
                    // The flag is read in onResume, after the user returns from the system
                    // location settings.
                    isYesButtonClickFromGpsDialog = true;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }

                @Override
                public void onNegativeButtonCallback(DialogInterface dialog) {

                }
            });
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void setClickListeners() {
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when store, time and date are all present is the schedule stored locally
                // and the booked dialog shown.
                if (checkTheForm()) {
                    RealmHelper.getInstance().setRealmScheduleModel(getRealm(), mStoreGeneralData, strCity, strMeetingTime, epochDate);
                    openBookedDialogFragment();
                }
            }
        });

        mSpinnerDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the spinner's own dropdown never opens.
                // Both the down and up events reach here, which is why openDatePicker returns
                // early when a dialog is already showing.
                openDatePicker();
                return true;
            }
        });
    }

    private void openDatePicker() {
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            return;
        }
        hideKeyboard();
        mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mScheduleCalendar.set(Calendar.YEAR, year);
                mScheduleCalendar.set(Calendar.MONTH, monthOfYear);
                mScheduleCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateTextView();

            }
        }, mScheduleCalendar.get(Calendar.YEAR), mScheduleCalendar.get(Calendar.MONTH), mScheduleCalendar.get(Calendar.DAY_OF_MONTH));


        Calendar maxToday = Calendar.getInstance();
        maxToday.add(Calendar.DAY_OF_MONTH, 15);
        Calendar TwoMonthesFromToday = Calendar.getInstance();
        TwoMonthesFromToday.add(Calendar.YEAR, 1);

        // Days since registration decide how far ahead the earliest date is; with no personal info
        // a registration date of 0 is passed.
        int daysSinceRegistration = GeneralMethods.getUserDaysTrackingByRegistrationDate(DataModelProviderImpl.getInstance().getPersonalInfo() != null ? DataModelProviderImpl.getInstance().getPersonalInfo().getRegDate() : 0);
        // The earliest bookable day is counted from the tenth day after registration. For example,
        // 3 days since registration gives 10 - 3 = 7, so the minimum is now plus 7 days.
        int minimumDateCapacity = 10 - daysSinceRegistration;
        // After more than 10 days the count would go negative, so it is clamped to 0. Exactly 10
        // days also gives 0.
        if (daysSinceRegistration > 10) {
            minimumDateCapacity = 0;
        }

        // With no waiting period left, the earliest date is just over two days from now; for
        // example, day 12 gives 0 and so now + 172,800,000 ms + 1,000 ms.
        if (minimumDateCapacity == 0) {
            // two days plus one second from now
            mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1000L) + 1000L);
        } else {
            // Minimum is now plus the remaining days in milliseconds; for 7 days that is 7 ×
            // 86,400,000 = 604,800,000 ms.
            mDatePickerDialog.getDatePicker().setMinDate(new Date().getTime() + (minimumDateCapacity * 24 * 60 * 60 * 1000));
        }
        // The latest selectable date is one calendar year from now.
        mDatePickerDialog.getDatePicker().setMaxDate(TwoMonthesFromToday.getTimeInMillis());


        // A previously picked date is shown again when the picker reopens.
        if (epochDate > 0) {
            mDatePickerDialog.updateDate(mScheduleCalendar.get(Calendar.YEAR), mScheduleCalendar.get(Calendar.MONTH), mScheduleCalendar.get(Calendar.DAY_OF_MONTH));

        } else if (DataModelProviderImpl.getInstance().getPersonalInfo() == null || DataModelProviderImpl.getInstance().getPersonalInfo().getRegDate() <= 0) {
            DatePicker datePicker = mDatePickerDialog.getDatePicker();
            Calendar calendarTomorrow = Calendar.getInstance();
            calendarTomorrow.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            calendarTomorrow.set(Calendar.MONTH, datePicker.getMonth());
            calendarTomorrow.set(Calendar.YEAR, datePicker.getYear());
            mDatePickerDialog.updateDate(calendarTomorrow.get(Calendar.YEAR), calendarTomorrow.get(Calendar.MONTH), calendarTomorrow.get(Calendar.DAY_OF_MONTH));
        }

        mDatePickerDialog.show();
    }

    private boolean checkTheForm() {
        boolean isFormOk = true;
        // Borders are reset first, so fields fixed since the last attempt lose their error
        // background.
        setAllFieldsDefaultColor();

        // A store counts as chosen only if its data exists and its name passes isValidString.
        if (mStoreGeneralData == null || !isValidString(mStoreGeneralData.getName())) {
            mSpinnerStores.setSpinnerBackground(R.drawable.shape_spinner_error);
            isFormOk = false;
        }

        if (!isValidString(strMeetingTime)) {
            mSpinnerMeetingTime.setSpinnerBackground(R.drawable.shape_spinner_error);
            isFormOk = false;
        }

        // A date is required; epochDate stays 0 until onDateSet has run at least once.
        if (epochDate <= 0) {
            mSpinnerDate.setSpinnerBackground(R.drawable.shape_spinner_error);
            isFormOk = false;
        }

        return isFormOk;
    }


    private void setAllFieldsDefaultColor() {
        mSpinnerCities.setSpinnerBackground(R.color.transparent);
        mSpinnerStores.setSpinnerBackground(R.color.transparent);
        mSpinnerDate.setSpinnerBackground(R.color.transparent);
        mSpinnerMeetingTime.setSpinnerBackground(R.color.transparent);
    }

    private void updateDateTextView() {
        // The display string and epochDate are updated together, so the text shown in the booked
        // dialog and the millis sent to the server describe the same date.
        strDate = DateHelper.convertDateToStringFromCalender(mScheduleCalendar);
        epochDate = mScheduleCalendar.getTimeInMillis();
        mSpinnerDate.setText(strDate);
    }

    private void setCitiesSpinner() {
        ArrayList<String> citiesList = new ArrayList<>();

        // Placeholder city names fill the adapter, but the spinner itself is hidden.
        citiesList.add("one");
        citiesList.add("two");
        citiesList.add("three");
        citiesList.add("four");
        citiesList.add("five");
        citiesList.add("six");

        ScheduleExpertSpinnerAdapter adapter = new ScheduleExpertSpinnerAdapter(this, citiesList, new I_SpinnerCallback() {
            @Override
            public void onItemSelected(String item, int position) {
                strCity = item;
                // detachFromWindow is called after each pick, which appears to close the dropdown
                // once an item is chosen.
                mSpinnerCities.setText(GeneralMethods.nullCheck(item));
                mSpinnerCities.detachFromWindow();
            }
        });

        mSpinnerCities.setAdapter(adapter);
    }

    private void setStoresSpinner() {
        // Built with whatever mStoresList holds when the request finishes; it is called again on
        // each fetch triggered by the location receiver.
        ScheduleExpertLocationSpinnerAdapter adapter = new ScheduleExpertLocationSpinnerAdapter(this, mStoresList, new I_SpinnerScheduleCallback() {
            @Override
            public void onItemSelected(GetStoresItemResponse storeItemResponse, GetStoresItemResponseStoreGeneralData storeItemItemResponse, int position) {
                // A selection without general data is ignored, so the previous store stays
                // selected.
                if (storeItemItemResponse != null) {
                    mStoreGeneralData = storeItemItemResponse;
                    mSpinnerStores.setText(GeneralMethods.nullCheck(storeItemItemResponse.getName()));
                    mSpinnerStores.detachFromWindow();
                }

            }
        });

        mSpinnerStores.setAdapter(adapter);
    }

    private void showNoStoreDialog() {
        NoStoreDialogFragment noStoreDialogFragment = NoStoreDialogFragment.newInstance();
        noStoreDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    private void setTimeSpinner() {
        ArrayList<String> timesList = new ArrayList<>();

        timesList.add(getString(R.string.schedule_time_morning));
        timesList.add(getString(R.string.schedule_time_noon));
        timesList.add(getString(R.string.schedule_time_evening));


        ScheduleExpertSpinnerAdapter adapter = new ScheduleExpertSpinnerAdapter(this, timesList, new I_SpinnerCallback() {
            @Override
            public void onItemSelected(String item, int position) {
                // The shown label is stored first, and then the value is replaced by a fixed hour
                // range for the three known positions; the label still goes to the spinner text.
                // For example, position 1 shows the noon label but sends "12:00-16:00".
                strMeetingTime = item;
                switch (position) {

                    case 0:
                        strMeetingTime = "9:00-12:00";
                        break;

                    case 1:
                        strMeetingTime = "12:00-16:00";
                        break;

                    case 2:
                        strMeetingTime = "16:00-18:00";
                        break;
                }
                mSpinnerMeetingTime.setText(GeneralMethods.nullCheck(item));
                mSpinnerMeetingTime.detachFromWindow();
            }
        });

        mSpinnerMeetingTime.setAdapter(adapter);
    }

    private void openBookedDialogFragment() {
        // Skipped while the activity is finishing or while a booked dialog is already open.
        if (!isFinishing() && mBookedDialogFragment == null) {
            // mStoreGeneralData is not null here because checkTheForm passed just before this
            // call.
            mBookedDialogFragment = BookedDialogFragment.newInstance(mStoreGeneralData.getName(), strMeetingTime, strDate, new I_DialogFragmentCallback() {
                @Override
                public void onDismiss() {
                    // After an earlier failed send, dismissing just goes to the main screen;
                    // mBookedDialogFragment is not reset on that path.
                    if (isCanExitWithoutSendDetails) {
                        goToMainActivity();
                    } else {
                        mBookedDialogFragment = null;
                        // The field is cleared before sending, so a later tap on send can open a
                        // new dialog.
                        sendScheduleToServer();
                    }
                }

                @Override
                public void onDialogButtonCallback() {
                    // The button takes the phone-entry path instead of sending from here; the
                    // Realm record saved on send is left in place.
                    mBookedDialogFragment = null;
                    openScheduleEnterPhoneActivity_();
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {

                }
            });
            mBookedDialogFragment.show(getSupportFragmentManager(), "dialog");

            FirebaseAnalyticsManager.getInstance().logEvent("StepMeeting", "YoureBooked", "Popup");
        }
    }

    private void sendScheduleToServer() {
        blockUI();
        // The first two arguments are passed as null, and the rest is the form state checked in
        // checkTheForm.
        RequestsManager.getInstance().sendScheduleInfoToServer(null, null, mStoreGeneralData.getStoreId(), strCity, strMeetingTime, epochDate, new OnRequestManagerResponseListener<SetMessageResponse>() {
            @Override
            public void onRequestSucceed(SetMessageResponse response) {
                showUI();
                // On success goToMainActivity clears the task, so the user cannot return to this
                // form with back.
                goToMainActivity();
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                Logger.Log("");
                showUI();
                showErrorDialog(errorMessage);
                // The error dialog and the flag together mean the next dismissal of a booked
                // dialog exits instead of retrying.
                isCanExitWithoutSendDetails = true;
                // The locally saved schedule is removed on failure, so no record is kept for a
                // booking the server did not accept.
                RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);

            }

            @Override
            public void onInvalidToken() {
                Logger.Log("");
                // Invalid token also discards the saved schedule, but unlike a failure it shows no
                // error and does not set the exit flag.
                RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);
                showUI();
            }
        });
    }

    private void openScheduleEnterPhoneActivity_() {
        startActivity(new Intent(this, ScheduleEnterPhoneActivity.class));
    }

    private void goToMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts the main screen as a fresh task, removing this activity
        // and everything below it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location tracking starts only when the user came back from the settings opened by the
        // GPS dialog and GPS is now on; the flag is cleared on every resume.
        if (isYesButtonClickFromGpsDialog) {
            if (GeneralMethods.isGPSEnable(this)) {
                GeneralMethods.startServiceForCurrentLocation(this);
            }
        }
        isYesButtonClickFromGpsDialog = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in afterInit, so it does not keep the destroyed activity.
        if (mLocationBroadcast != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationBroadcast);
        }
    }
}
