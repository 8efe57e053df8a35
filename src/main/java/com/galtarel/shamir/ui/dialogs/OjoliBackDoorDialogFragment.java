/*
 * Password gate: the user types into a CustomEditText, and the blue button accepts only input
 * equal to RIGHT_PASSWORD. afterInit opens the keyboard, starts the button disabled and updates it
 * on every text change. A match reports onDialogButtonCallback and dismisses. A mismatch or an
 * empty entry sets an error message on the field and keeps the dialog open, while exit and back
 * report onDismiss and dismiss.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;

/**
 * Dialog that stands as a Back door
 */

public class OjoliBackDoorDialogFragment extends BaseDialogFragment {

    private static final String RIGHT_PASSWORD = "ojoli";
    private static final String CALLBACK = "callback";
    private static final String TYPE = "type";
    private CustomEditText mCetPassword;
    private I_DialogFragmentCallback callback = null;
    private String mType = null;

    // Type = null
    public static OjoliBackDoorDialogFragment newInstance(I_DialogFragmentCallback callback) {

        OjoliBackDoorDialogFragment fragment = new OjoliBackDoorDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        fragment.setArguments(args);
        return fragment;
    }

    // Type = specific string
    public static DialogFragment newInstance(String etPasswordType, I_DialogFragmentCallback callback) {

        OjoliBackDoorDialogFragment fragment = new OjoliBackDoorDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        args.putString(TYPE, etPasswordType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void beforeInit() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
            if (bundle.containsKey(TYPE)) {
                mType = bundle.getString(TYPE);
            }
        }
    }

    @Override
    void init(View view) {

        mCetPassword = (CustomEditText) view.findViewById(R.id.cetPassword);
    }

    @Override
    void afterInit() {

        openKeyboard();

        // The button stays disabled until the first text change whose text passes isValidString.
        mTvDialogBlueButton.setEnabled(false);
        mCetPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after each edit, so clearing the field disables the button again.
                if (GeneralMethods.isValidString(s.toString())) {
                    mTvDialogBlueButton.setEnabled(true);
                } else {
                    mTvDialogBlueButton.setEnabled(false);
                }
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

        String strPassword = mCetPassword.getText();

        if (GeneralMethods.isValidString(strPassword)) {

            // A plain String.equals check, case-sensitive and without trimming, so a trailing
            // space fails.
            if (strPassword.equals(RIGHT_PASSWORD) ) {
                if (callback != null) {
                    callback.onDialogButtonCallback();
                }
                dismiss();
            } else {
                // On a wrong entry the callback is not called and the dialog stays open so the
                // user can try again.
                mCetPassword.setErrorMessage(getString(R.string.error_password_try_again));
            }
        }else{

            mCetPassword.setErrorMessage(getString(R.string.error_password_empty));
        }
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
        return R.layout.dialog_fragment_ojoli_back_door;
    }
}
