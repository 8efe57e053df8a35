/*
 * Collects a phone number and country prefix, then either submits it with a pending meeting
 * schedule loaded from Realm or sends it alone as a contact request. beforeInit reads the intent
 * extras, asks the server for the user's name when none was passed, and loads the schedule model.
 * init binds the views, and afterInit wires the text watcher, visibility, click handlers and
 * country spinner. Send uses the schedule request when isNeedToSendPhoneOnly is false and a
 * schedule model exists, and the phone-only path otherwise. The screen ends by finishing with
 * RESULT_OK or by starting MainActivity as a fresh task.
 */
package com.galtarel.shamir.ui.activities;

import android.content.Intent;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.FirebaseAnalyticsManager;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.UserDetails;
import com.galtarel.shamir.ui.customWidgets.AppSpinner;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.ui.dialogs.CouponThankYouDialogFragment;
import com.galtarel.shamir.ui.interfaces.ICountryCodeSpinnerCallback;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.RealmHelper;

public class ScheduleEnterPhoneActivity extends BaseActivity {
    private CustomEditText mCetPhone;
    private TextView mTvSend, mTvSkip;
    private AppSpinner mSpinnerCountryCode;
    /**
     * Set by the spinner callback or loaded from preferences, and sent as its own field ahead of
     * the digits. An empty string means the request carries no country code.
     */
    private String strPhonePrefix = "";
    private ScrollView mSvMain;
    private ImageView mImgExit;
    private TextView mTvExtraText;
    /**
     * Null until it comes from the "userName" extra or the user-details request. It is used only
     * in the display string built after a schedule success, where nullCheck covers the null case.
     */
    private String mStrUserName = null;
    /**
     * Becomes true after a failed schedule request has deleted the stored schedule, so Skip then
     * goes straight to MainActivity instead of resending deleted data.
     */
    private boolean isCanExitWithoutSendDetails = false;
    /**
     * When true, the screen only collects a phone number: it shows the exit image and extra text,
     * hides Skip, and Send ignores any stored schedule.
     */
    private boolean isNeedToSendPhoneOnly = false;
    private boolean isFromInit = true;
    /**
     * Null means there is no pending schedule. Send then falls back to the phone-only request, and
     * Skip goes to MainActivity.
     */
    private RealmScheduleModel mRealmScheduleModel = null;
    /**
     * Value of the "whereFrom" extra. It selects the analytics event after a phone-only success,
     * and "FROM_EDIT_PROFILE" stops before any network call.
     */
    private String from = null;

    @Override
    protected int setLayout() {
        return R.layout.activity_schedule_enter_phone_number;
    }

    @Override
    protected void beforeInit() {
        // Extras are read first so that checkIfUserNameNull sees a passed name and skips the
        // server request.
        getIntentExtras();
        checkIfUserNameNull();
        getScheduleInfoFromRealm();
    }

    private void getScheduleInfoFromRealm() {
        mRealmScheduleModel = RealmHelper.getInstance().getRealmScheduleModel(getRealm());
    }

    private void getIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                mStrUserName = intent.getExtras().getString("userName", null);
                isNeedToSendPhoneOnly = intent.getExtras().getBoolean("isNeedToSendPhoneOnly", false);

                from = intent.getExtras().getString("whereFrom", null);
            }
        }
    }

    private void checkIfUserNameNull() {
        if (mStrUserName == null) {
            getUserDetailsFromWs();
        }
    }

    private void getUserDetailsFromWs() {
        // The reply is asynchronous, so the user can submit before the name arrives. In that case
        // the success string is built with a null name.
        RequestsManager.getInstance().getUserDetails(new OnRequestManagerResponseListener<UserDetails>() {
            @Override
            public void onRequestSucceed(UserDetails object) {
                // If any level of the response is missing, mStrUserName keeps its previous value.
                // A failed request likewise leaves the name unset.
                if (object != null) {
                    if (object.getPersonalInfo() != null) {
                        if (object.getPersonalInfo().getName() != null) {
                            mStrUserName = object.getPersonalInfo().getName();
                        }
                    }
                }
            }

            @Override
            public void onRequestFailed(String errorText) {

            }

            @Override
            public void onInvalidToken() {
                // An invalid token ends the session; other failures are ignored.
                clearTokenAndLogout();
            }
        });
    }

    @Override
    protected void init() {
        mSvMain = findViewById(R.id.scrollMain);
        mCetPhone = findViewById(R.id.cetPhone);
        mTvSend = findViewById(R.id.tvAppBlueButton);
        mTvSkip = findViewById(R.id.tvSkip);
        mSpinnerCountryCode = findViewById(R.id.spinnerCountryCode);
        mImgExit = findViewById(R.id.imgExit);
        mTvExtraText = findViewById(R.id.tvExtraText);
    }

    @Override
    protected void afterInit() {
        addTextWatcher();
        setViewsBehavior();
        setClickListeners();
        setCountryCodeSpinner();
    }

    private void setViewsBehavior() {
        // Send starts disabled, and the text watcher turns it on once the field holds at least
        // five characters.
        mTvSend.setEnabled(false);
        mCetPhone.focus();
        // Prefills the number and prefix saved by an earlier submission, so a returning user can
        // resend without typing.
        if (GeneralMethods.isValidString(SecurePreferences.getInstance().getUserPhoneNumber()))
            mCetPhone.setText(SecurePreferences.getInstance().getUserPhoneNumber());
        if (GeneralMethods.isValidString(SecurePreferences.getInstance().getUserPhoneNumberPrefix())) {
            strPhonePrefix = SecurePreferences.getInstance().getUserPhoneNumberPrefix();
            mSpinnerCountryCode.setText(strPhonePrefix);
        }

        if (isNeedToSendPhoneOnly) {
            mImgExit.setVisibility(View.VISIBLE);
            mTvSkip.setVisibility(View.INVISIBLE);
            mTvExtraText.setVisibility(View.VISIBLE);
        } else {
            mImgExit.setVisibility(View.INVISIBLE);
            mTvSkip.setVisibility(View.VISIBLE);
            mTvExtraText.setVisibility(View.INVISIBLE);
        }
    }

    private void setCountryCodeSpinner() {
        setCountryCodeSpinner(mSpinnerCountryCode, new ICountryCodeSpinnerCallback() {
            @Override
            public void onPhoneStringCallback(String countryCode) {
                // Only the prefix string is kept; the ISO code callback is ignored.
                strPhonePrefix = countryCode;
            }

            @Override
            public void onPhoneCountryCodeCallback(int isoCode) {

            }
        });
    }

    private void addTextWatcher() {
        mCetPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted on the raw text. "12345" enables Send and "1234" disables it,
                // so the button gates numbers shorter than five characters.
                if (s.toString().length() >= 5) {
                    mTvSend.setEnabled(true);
                } else {
                    mTvSend.setEnabled(false);
                }
            }
        });
    }

    private void setClickListeners() {
        mImgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip has three outcomes. In phone-only mode it closes the screen. With no
                // schedule, or after a failed send, it opens MainActivity. Otherwise it submits
                // the schedule without the success dialog.
                if (isNeedToSendPhoneOnly) {
                    finish();
                } else {
                    if (isCanExitWithoutSendDetails || mRealmScheduleModel == null) {
                        goToMainActivity();
                    } else {
                        // The coupon step is marked filled before the request, so it stays marked
                        // even if the request then fails.
                        SecurePreferences.getInstance().setSignUpCouponFilled(true);
                        sendScheduleInfoToServer(false);
                    }
                }
            }
        });
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error text only decides whether to send; no message is shown when the number
                // is empty.
                String errorText = checkTheForm();
                if (!isNeedToSendPhoneOnly && mRealmScheduleModel != null) {
                    if (errorText == null) sendScheduleInfoToServer(true);
                } else {
                    if (errorText == null) sendUserPhoneToServer();
                }
            }
        });
    }

    private void sendUserPhoneToServer() {
        blockUI();
        // Both values are saved before any request, so a failed request still leaves the new
        // number stored. The prefix saved here is the spinner's text, not strPhonePrefix.
        SecurePreferences.getInstance().setUserPhoneNumber(mCetPhone.getText());
        SecurePreferences.getInstance().setUserPhoneNumberPrefix(mSpinnerCountryCode.getText());
        // From the profile screen the phone is only stored locally
        if ("FROM_EDIT_PROFILE".equals(from)) {
            setResult(RESULT_OK);
            finish();
        } else {
            continueSendUserPhoneToServer();
        }

    }

    private void continueSendUserPhoneToServer() {
        // Sends the prefix and number separately, with the message type "CONTACT_US".
        RequestsManager.getInstance().setMessagePhone(strPhonePrefix, mCetPhone.getText(), "CONTACT_US", new OnRequestManagerResponseListener<SetMessageResponse>() {
            @Override
            public void onRequestSucceed(SetMessageResponse object) {
                showUI();
                if ("FROM_EDIT_PROFILE".equals(from)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showThankYouDialog();
                }
                Logger.Log("");

                // Each known source has its own analytics event. "FROM_SCHEDULE_MEETING", any
                // unknown source, and a missing or invalid source all log the
                // StepMeeting/YoureBooked/SMS event.
                if (isValidString(from)) {
                    switch (from) {
                        case "FROM_REPORT_ACTIVITY_HEADER":
                            FirebaseAnalyticsManager.getInstance().logEvent("MyAnalysis", "ContactMe", "Send");
                            break;
                        case "FROM_MAIN_ACTIVITY_HEADER":
                            FirebaseAnalyticsManager.getInstance().logEvent("MainHeader", "ContactMe", "Send");
                            break;
                        case "FROM_STEP_3_CONTACT_ME":
                            FirebaseAnalyticsManager.getInstance().logEvent("StepReport", "ContactMe", "NotReady");
                            break;
                        case "FROM_EDIT_PROFILE":
                            FirebaseAnalyticsManager.getInstance().logEvent("Profile", "ContactMe", "Send");
                            break;
                        case "FROM_SCHEDULE_MEETING":
                        default:
                            FirebaseAnalyticsManager.getInstance().logEvent("StepMeeting", "YoureBooked", "SMS");
                            break;
                    }
                } else {
                    FirebaseAnalyticsManager.getInstance().logEvent("StepMeeting", "YoureBooked", "SMS");
                }
                mCetPhone.setText("");
            }

            @Override
            public void onRequestFailed(String errorText) {
                Logger.Log("");
                // Only the UI is released here. The number saved in preferences before the request
                // is kept.
                showUI();
            }

            @Override
            public void onInvalidToken() {
                Logger.Log("");
                showUI();
            }
        });
    }

    private void showThankYouDialog() {
        // Dismissing the dialog and pressing its button both finish with RESULT_OK, so the caller
        // sees the same result either way.
        CouponThankYouDialogFragment.newInstance(isNeedToSendPhoneOnly, new I_DialogFragmentCallback() {
            @Override
            public void onDismiss() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onDialogButtonCallback() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        }).show(getSupportFragmentManager(), "Diag");
    }

    /**
     * Returns a localized error message, or null when the form is valid. Only emptiness is checked
     * here; the five-character minimum comes from the watcher keeping Send disabled.
     */
    private String checkTheForm() {
        if (mCetPhone.getText().length() == 0) return getString(R.string.err_phone_number_empty);
        return null;
    }

    private void sendScheduleInfoToServer(boolean isNeedToShowSuccessDialog) {
        blockUI();
        String strPhoneNumberWithPrefix = strPhonePrefix + mCetPhone.getText();
        // Needs mRealmScheduleModel to be non-null. Both callers ensure this: Skip goes to
        // MainActivity when it is null, and Send checks it first. The request carries the store
        // id, city, time range and epoch meeting date from the stored schedule.
        RequestsManager.getInstance().sendScheduleInfoToServer(strPhonePrefix, mCetPhone.getText(), mRealmScheduleModel.getStoreId(),
                mRealmScheduleModel.getStoreCity(), mRealmScheduleModel.getTimeRange(), mRealmScheduleModel.getEpochMeetingDate(), new OnRequestManagerResponseListener<SetMessageResponse>() {
                    @Override
                    public void onRequestSucceed(SetMessageResponse object) {
                        showUI();
                        String strUserNameWithNumber = GeneralMethods.nullCheck(mStrUserName) + " - " + strPhonePrefix + mCetPhone.getText();
                        // On success, the number is written into the stored schedule and into
                        // preferences, and the coupon step is marked filled.
                        RealmHelper.getInstance().addPhoneNumberToScheduleModel(getRealm(), mSpinnerCountryCode.getText(), mCetPhone.getText());

                        SecurePreferences.getInstance().setUserPhoneNumber(mCetPhone.getText());
                        SecurePreferences.getInstance().setUserPhoneNumberPrefix(mSpinnerCountryCode.getText());
                        SecurePreferences.getInstance().setSignUpCouponFilled(true);
                        FirebaseAnalyticsManager.getInstance().logEvent("ContactMe", "Send", null);

                        // Send passes true, showing a dialog whose dismissal or button leads to
                        // MainActivity. Skip passes false and goes there directly.
                        if (isNeedToShowSuccessDialog) showSuccessDialog();
                        else goToMainActivity();

                        mCetPhone.setText("");
                    }

                    @Override
                    public void onRequestFailed(String errorText) {
                        // A failure deletes every stored RealmScheduleModel, so the schedule
                        // cannot be sent again. The flag then lets Skip leave, and the server's
                        // error text is shown.
                        RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);
                        Logger.Log("");
                        isCanExitWithoutSendDetails = true;
                        showUI();
                        showErrorDialog(errorText);
                    }

                    @Override
                    public void onInvalidToken() {
                        // An invalid token also deletes the schedule, but it shows no error and
                        // leaves the exit flag false.
                        RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);
                        Logger.Log("");
                        showUI();
                    }
                });
    }

    private void showSuccessDialog() {
        CouponThankYouDialogFragment.newInstance(isNeedToSendPhoneOnly, new I_DialogFragmentCallback() {
            @Override
            public void onDismiss() {
                goToMainActivity();
            }

            @Override
            public void onDialogButtonCallback() {
                goToMainActivity();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        }).show(getSupportFragmentManager(), "Diag");
    }

    @Override
    protected void onShowKeyboard() {
        super.onShowKeyboard();
        // Scrolls far down so the phone field stays visible above the keyboard. Focus is requested
        // in a posted runnable so it runs after the current message has been handled.
        mSvMain.smoothScrollTo(0, 2000);
        mSvMain.post(new Runnable() {
            @Override
            public void run() {
                mCetPhone.focus();
            }
        });
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the whole back stack, including this screen, so
        // MainActivity becomes the only activity left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
