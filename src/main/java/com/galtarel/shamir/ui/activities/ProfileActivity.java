package com.galtarel.shamir.ui.activities;

import android.content.Intent;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.PersonalInfo;
import com.galtarel.shamir.services.network.responses.PersonalInfoRequest;
import com.galtarel.shamir.ui.customWidgets.CustomTextField;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.helpers.DateHelper;

import java.util.Calendar;

/**
 * The user's profile: name (edited on EditTextActivity), email, birth date (date picker), gender,
 * phone (edited on the phone screen, which stores it locally) and whether to get updates. "Update"
 * sends them to the server (updateUserDetails) and, once it takes them, to the data in memory.
 */
public class ProfileActivity extends BaseActivity {

    private static final int REQUEST_EDIT_NAME = 1201;
    private static final int NAME_MAX_LENGTH = 50;

    private CustomTextField mCtfName, mCtfEmail, mCtfBirthDate, mCtfPhone;
    private RadioGroup mRgGender;
    private CheckBox mCbUpdateMe;

    private String strName;
    private long birthDate = -1;

    @Override
    protected int setLayout() {
        return R.layout.activity_profile;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.my_profile));
    }

    @Override
    protected void init() {
        mCtfName = (CustomTextField) findViewById(R.id.ctfName);
        mCtfEmail = (CustomTextField) findViewById(R.id.ctfEmail);
        mCtfBirthDate = (CustomTextField) findViewById(R.id.ctfBirthDate);
        mCtfPhone = (CustomTextField) findViewById(R.id.ctfPhone);
        mRgGender = (RadioGroup) findViewById(R.id.rgGender);
        mCbUpdateMe = (CheckBox) findViewById(R.id.cbUpdateMe);
    }

    @Override
    protected void afterInit() {
        PersonalInfo personalInfo = DataModelProviderImpl.getInstance().getPersonalInfo();
        if (personalInfo != null) {
            strName = personalInfo.getName();
            birthDate = personalInfo.getBirthDate();
            if (getString(R.string.user_details_ws_male).equals(personalInfo.getGender())) {
                mRgGender.check(R.id.rbMale);
            } else if (getString(R.string.user_details_ws_female).equals(personalInfo.getGender())) {
                mRgGender.check(R.id.rbFemale);
            }
            mCbUpdateMe.setChecked(personalInfo.isUpdateMe());
        }
        setField(mCtfName, R.string.hint_name, strName);
        setField(mCtfEmail, R.string.hint_email, SecurePreferences.getInstance().getEmail());
        setField(mCtfBirthDate, R.string.profile_birth_date, birthDate > 0 ? DateHelper.convertScheduleEpochTimeToStringDate(birthDate) : null);
        setClickListeners();
    }

    /**
     * The label stands in the field while it has no value, and above the value once it has one.
     */
    private void setField(CustomTextField field, @StringRes int label, String value) {
        field.setHint(getString(label));
        field.setMainText(getString(label));
        field.setTextFieldAfterData(value);
    }

    private void setClickListeners() {
        mCtfName.setTextFieldClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditTextActivityForResultsTextInput(strName, NAME_MAX_LENGTH, R.string.hint_name, R.string.hint_name, REQUEST_EDIT_NAME);
            }
        });
        mCtfBirthDate.setTextFieldClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBirthDatePicker();
            }
        });
        mCtfPhone.setTextFieldClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScheduleEnterPhoneActivity(Constants.FROM_EDIT_PROFILE);
            }
        });
        findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserDetails();
            }
        });
    }

    private void openBirthDatePicker() {
        Calendar defaultDate = null;
        if (birthDate > 0) {
            defaultDate = Calendar.getInstance();
            defaultDate.setTimeInMillis(birthDate);
        }
        showDatePicker(defaultDate, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                birthDate = calendar.getTimeInMillis();
                mCtfBirthDate.setTextFieldAfterData(DateHelper.convertScheduleEpochTimeToStringDate(birthDate));
            }
        });
    }

    /**
     * The phone screen stores the number locally and comes back here, so the field is read again
     * each time this screen shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setField(mCtfPhone, R.string.profile_phone, getPhone());
    }

    private String getPhone() {
        String phone = SecurePreferences.getInstance().getUserPhoneNumber();
        if (!isValidString(phone)) {
            return null;
        }
        String prefix = SecurePreferences.getInstance().getUserPhoneNumberPrefix();
        return isValidString(prefix) ? prefix + " " + phone : phone;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_NAME && resultCode == RESULT_OK) {
            String name = getEditTextActivityStringResults(data);
            if (isValidString(name)) {
                strName = name;
                mCtfName.setTextFieldAfterData(strName);
            }
        }
    }

    private String getGender() {
        switch (mRgGender.getCheckedRadioButtonId()) {
            case R.id.rbMale:
                return getString(R.string.user_details_ws_male);
            case R.id.rbFemale:
                return getString(R.string.user_details_ws_female);
            default:
                return getString(R.string.user_details_ws_unknown);
        }
    }

    private void updateUserDetails() {
        final String gender = getGender();
        final boolean updateMe = mCbUpdateMe.isChecked();
        final String prefix = SecurePreferences.getInstance().getUserPhoneNumberPrefix();
        final String phone = SecurePreferences.getInstance().getUserPhoneNumber();
        blockUI();
        RequestsManager.getInstance().updateUserDetails(new PersonalInfoRequest(strName, birthDate, gender, updateMe, prefix, phone),
                new OnRequestManagerResponseListener<Void>() {
                    @Override
                    public void onRequestSucceed(Void response) {
                        showUI();
                        PersonalInfo personalInfo = DataModelProviderImpl.getInstance().getPersonalInfo();
                        if (personalInfo != null) {
                            personalInfo.updatePersonalInfo(strName, birthDate, gender, updateMe, prefix, phone);
                        }
                        SecurePreferences.getInstance().setUserName(strName);
                        finish();
                    }

                    @Override
                    public void onRequestFailed(String error) {
                        showUI();
                        showErrorDialog(error);
                    }

                    @Override
                    public void onInvalidToken() {
                        logout();
                    }
                });
    }
}
