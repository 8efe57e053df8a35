/*
 * Drives the email-and-password login screen plus the Facebook, Google and forgot-password entry
 * points, using LaunchBaseFragment's lifecycle hooks. init looks up the views. afterInit then
 * disables Next, wires the click and editor listeners, and attaches one text watcher to each
 * field; either watcher re-enables Next once either field holds text. A login attempt, from Next
 * or the keyboard's Done action, clears old field errors, validates the form, and calls
 * doLoginCall only when the network is up and validation returned no error. Each social button
 * disables itself on click and stays disabled until the base class calls onFacebookEnable or
 * onGoogleEnable.
 */
package com.galtarel.shamir.ui.fragments.launch;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.ui.customWidgets.FacebookCustomButton;
import com.galtarel.shamir.ui.customWidgets.GoogleCustomButton;
import com.galtarel.shamir.ui.dialogs.ForgotPasswordDialogFragment;
import com.galtarel.shamir.utils.FormsHelper;
import com.galtarel.shamir.utils.GeneralMethods;

public class LoginFragment extends LaunchBaseFragment {


    private CustomEditText mCetEmail;
    private CustomEditText mCetPassword;
    private TextView mTvNext;
    private TextView mTvForgotPassword;
    private FacebookCustomButton mFacebookCustomButton;
    private GoogleCustomButton mGoogleCustomButton;

    @Override
    protected void beforeInit() {

    }

    @Override
    protected void init(View layoutView) {
        mCetEmail = layoutView.findViewById(R.id.cetEmail);
        mCetPassword = layoutView.findViewById(R.id.cetPassword);
        mTvNext = layoutView.findViewById(R.id.tvAppBlueButton);
        mTvForgotPassword = layoutView.findViewById(R.id.tvForgotPassword);
        mFacebookCustomButton = layoutView.findViewById(R.id.cbFacebook);
        mGoogleCustomButton = layoutView.findViewById(R.id.cbGoogle);
    }

    @Override
    protected void afterInit() {
        // Runs before the text watchers are attached, so Next starts disabled and only a later
        // edit can enable it.
        setViewsBehavior();
        setClickListeners();
        addTextListener(mCetEmail);
        addTextListener(mCetPassword);
    }


    @Override
    protected int setLayout() {
        return R.layout.fragment_login;
    }

    private void setClickListeners() {
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClickListener();
            }
        });
        mCetPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the password keyboard submits just like the Next button and returns true
                // to consume the action; any other action returns false so default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginClickListener();
                    return true;
                }
                return false;
            }
        });
        mFacebookCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryFacebookSignUp(true);
                // Disabled right after starting the attempt so repeated taps cannot start another
                // one; onFacebookEnable is the only place here that turns it back on.
                mFacebookCustomButton.setEnabled(false);
            }
        });
        mGoogleCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryGoogleSignUp(true);
                mGoogleCustomButton.setEnabled(false);
            }
        });
        mTvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog, tagged "Diag", opens only while this fragment is visible; taps at
                // other times do nothing.
                if (LoginFragment.this.isVisible()) {
                    ForgotPasswordDialogFragment forgotPasswordDialogFragment = ForgotPasswordDialogFragment.newInstance();
                    forgotPasswordDialogFragment.show(getFragmentManager(), "Diag");
                }
            }
        });
    }

    private void onLoginClickListener() {
        // Both error labels are hidden before re-validating so messages from a previous attempt do
        // not linger.
        mCetEmail.setErrorMessageVisibility(View.INVISIBLE);
        mCetPassword.setErrorMessageVisibility(View.INVISIBLE);
        String formError = FormsHelper.checkLoginAndSignUpForm(getActivity(), null, mCetEmail, mCetPassword);
        // With no network the error is shown and no call is made, even if the form was valid;
        // otherwise a null formError means validation passed.
        if (!ShamirApplication.isNetworkAvailable()) {
            showError(getString(R.string.no_internet_connection));
        } else if (formError == null) {
            doLoginCall(mCetPassword.getText(), mCetEmail.getText());
        }
    }

    private void setViewsBehavior() {
        mTvNext.setEnabled(false);
    }

    private void addTextListener(CustomEditText pCustomEditText) {
        pCustomEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence pS, int pI, int pI1, int pI2) {

            }

            @Override
            public void onTextChanged(CharSequence pS, int pI, int pI1, int pI2) {
                String password = mCetPassword.getText();
                String email = mCetEmail.getText();
                GeneralMethods.isValidEmail(mCetEmail.getText());
                // Either field being non-empty is enough, e.g. an email with an empty password
                // enables Next; the full check happens only on submit.
                if (password.length() > 0 || email.length() > 0) {
                    mTvNext.setEnabled(true);
                } else {
                    mTvNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable pEditable) {

            }
        });
    }

    @Override
    protected void onFacebookEnable() {
        // The null check skips the call when init has not yet assigned the button.
        if (mFacebookCustomButton != null) {
            mFacebookCustomButton.setEnabled(true);
        }
    }

    @Override
    protected void onGoogleEnable() {
        if (mGoogleCustomButton != null) {
            mGoogleCustomButton.setEnabled(true);
        }
    }
}
