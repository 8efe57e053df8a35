/*
 * Shows a booking summary: newInstance packs store, date, time and the callback into the
 * arguments, beforeInit copies them into fields, init binds the date line and a fake input, and
 * afterInit formats date and time into the booked_place_holder string. Exit and back report
 * onDismiss to the callback, while the blue button or a tap on the fake input reports
 * onDialogButtonCallback. Every path then dismisses.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

/**
 * Dialog that shows the Store booked details
 */

public class BookedDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys shared by newInstance and beforeInit.
     */
    private static final String CALLBACK = "callback";
    private static final String TYPE = "type";
    private static final String STORE = "store";
    private static final String DATE = "date";
    private static final String TIME = "time";
    private I_DialogFragmentCallback callback = null;
    private EditText mEtFake;
    private TextView mTvDateAndTime;
    private String mType = null;
    private String strStore = null;
    private String strDate = null;
    private String strTime = null;

    /**
     * The parameter order is store, time, date. The callback goes into the Bundle with
     * putParcelable, so it must be Parcelable.
     */
    public static BookedDialogFragment newInstance(String store, String time, String date, I_DialogFragmentCallback callback) {

        BookedDialogFragment fragment = new BookedDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        args.putString(STORE, store);
        args.putString(DATE, date);
        args.putString(TIME, time);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    void beforeInit() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each key is checked first, so a missing entry leaves its field null.
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
            if (bundle.containsKey(TYPE)) {
                mType = bundle.getString(TYPE);
            }
            if (bundle.containsKey(STORE)) {
                strStore = bundle.getString(STORE);
            }
            if (bundle.containsKey(DATE)) {
                strDate = bundle.getString(DATE);
            }
            if (bundle.containsKey(TIME)) {
                strTime = bundle.getString(TIME);
            }
        }
    }

    @Override
    void init(View view) {
        mEtFake = (EditText) view.findViewById(R.id.etInput);
        mTvDateAndTime = (TextView) view.findViewById(R.id.tvDateAndTime);
    }

    @Override
    void afterInit() {

        //Clean the "time" string
        if (strTime != null) {
            // Removes every round bracket, so "(10:30)" becomes "10:30".
            strTime = strTime.replace("(", "");
            strTime = strTime.replace(")", "");
        }

        //Set values
        if (GeneralMethods.isValidString(strDate) || GeneralMethods.isValidString(strTime)) {
            String bookingDateAndTime = getString(R.string.booked_place_holder, GeneralMethods.nullCheck(strDate), GeneralMethods.nullCheck(strTime));
            mTvDateAndTime.setText(bookingDateAndTime);
        } else {
            mTvDateAndTime.setText("");
        }

        if (GeneralMethods.isValidString(SecurePreferences.getInstance().getUserPhoneNumber())) {

            final String phonePrefix = SecurePreferences.getInstance().getUserPhoneNumberPrefix();

            GeneralMethods.isValidString(phonePrefix);
        }

        //Clicking the fake input acts as the main button
        mEtFake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onDialogBlueButtonClickListener();
            }
        });
    }

    @Override
    void onDialogExitClickListener() {

        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {

        if (callback != null) {
            callback.onDialogButtonCallback();
        }
        dismiss();
    }

    @Override
    void onBackPressListener() {

        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }

    @Override
    boolean canBeExitByUser() {
        // False: onCreateView makes the dialog non-cancelable, and the base class installs no
        // back-key listener.
        return false;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_booked;
    }
}
