/*
 * Runs an email sign-up form with three CustomEditText fields and a Next button, checks the fields
 * when Next is pressed, and sends a sign-up request that opens onboarding on success. init binds
 * the view fields and afterInit attaches listeners to them, so init has to run first. Text
 * watchers on all three fields keep the enabled state of Next current, and the password and email
 * watchers also queue a scroll to the bottom. The UI is blocked while the request runs and
 * unblocked in both the success and failure callbacks, and failures appear in an error dialog. An
 * activity result for request code 400 with RESULT_OK repeats the Next flow.
 */
package com.galtarel.shamir.ui.activities.launch;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.FirebaseAnalyticsManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;

public class SignUpWithEmailActivityOld extends BaseActivity {

    // ------------- constants start -------------- //
    private static final int PASSWORD_LIMIT_LENGTH = 5;
    // ------------- constants end -------------- //

    // ------------- views declaration start -------------- //
    private CustomEditText mCetName, mCetEmail, mCetPassword;
    /**
     * Next button from the tvAppBlueButton id; it starts disabled.
     */
    private TextView mTvNext;
    private ScrollView mScrollView;
    // ------------- views declaration end -------------- //


    // ------------- override methods start -------------- //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes an open keyboard first and leaves the screen only when no keyboard is open;
        // super still runs for every item.
        if (id == android.R.id.home) {
            if (isKeyboardOpen) {
                hideKeyboard();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both keyboard hooks are empty; only isKeyboardOpen is read, in the Up handler.
     */
    @Override
    protected void onHideKeyboard() {
    }

    @Override
    protected void onShowKeyboard() {
    }
    // ------------- override methods end -------------- //


    // ------------- abstract methods implementation start -------------- //
    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.sign_up));
        attachKeyboardListeners();
    }

    @Override
    protected int setLayout() {
        // The layout must hold every id bound in init; a missing one leaves a null field that
        // afterInit dereferences.
        return R.layout.activity_sign_up_with_email;
    }

    @Override
    protected void init() {
        // Each cast assumes the layout declares that id with a compatible widget class, otherwise
        // it throws ClassCastException.
        mCetName = (CustomEditText) findViewById(R.id.cetName);
        mCetEmail = (CustomEditText) findViewById(R.id.cetEmail);
        mCetPassword = (CustomEditText) findViewById(R.id.cetPassword);
        mTvNext = (TextView) findViewById(R.id.tvAppBlueButton);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    @Override
    protected void afterInit() {
        // Disables Next before the watchers exist, so it stays disabled until the first edit.
        setViewsBehavior();
        // Each watcher reads all three fields, so an edit anywhere recomputes Next from the whole
        // form.
        addTextListener(mCetName);
        addTextListener(mCetEmail);
        addTextListener(mCetPassword);
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextButtonClick();
            }
        });
    }
    // ------------- abstract methods implementation end -------------- //

    // ------------- general methods start -------------- //
    private void scrollToBottom(final CustomEditText editText, boolean animated) {
        // Posted with a 200 ms delay, after the current text event; fullScroll(FOCUS_DOWN) moves
        // focus to the bottom-most focusable view, so the field is focused again afterwards.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
                editText.focus();
            }
        }, 200);
    }

    private void removeFocusFromAllCet() {
        mCetName.removeFocus();
        mCetEmail.removeFocus();
        mCetPassword.removeFocus();
    }

    private void setViewsBehavior() {
        mCetName.requestEditTextFocus();
        mTvNext.setEnabled(false);
    }

    private void addTextListener(final CustomEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next enables if any one holds: a non-empty name, a password over 5 chars, or a
                // non-empty email. E.g. an email of "a" alone enables it, and the full checks wait
                // for the click.
                String name = mCetName.getText();
                String password = mCetPassword.getText();
                String email = mCetEmail.getText();
                GeneralMethods.isValidEmail(mCetEmail.getText());
                if (name.length() > 0 || password.length() > PASSWORD_LIMIT_LENGTH || email.length() > 0) {
                    mTvNext.setEnabled(true);
                } else {
                    mTvNext.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Queued before each edit of the password or email field, one scroll per
                // keystroke; name edits never scroll.
                if (editText.getId() == R.id.cetPassword) {
                    scrollToBottom(mCetPassword, true);
                } else if (editText.getId() == R.id.cetEmail) {
                    scrollToBottom(mCetEmail, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onNextButtonClick() {
        // Previous errors are hidden first, so after the check at most one field shows an error.
        setTextErrorInvisible();
        String error = checkLoginAndSignUpForm();
        if (error == null) {
            callSignUp();
        }
    }

    //checks the input of data from the user for validity IN REGISTER
    private String checkLoginAndSignUpForm() {

        String email = mCetEmail.getText();
        boolean isValid = GeneralMethods.isValidEmail(mCetEmail.getText());
        String password = mCetPassword.getText();
        String name = mCetName.getText();

        // The first failing check wins, in the order name, empty email, email format, empty
        // password, short password; e.g. a valid name with an empty email reports only the email.
        if (mCetName != null && name.length() == 0) {
            String errorMessage = getString(R.string.err_empty_base, getString(R.string.hint_name));
            mCetName.setErrorMessageVisibility(View.VISIBLE);
            mCetName.setErrorMessage(errorMessage);
            return errorMessage;
        }

        if (email.length() == 0) {
            String errorMessage = getString(R.string.err_empty_base, getString(R.string.hint_email));
            mCetEmail.setErrorMessageVisibility(View.VISIBLE);
            mCetEmail.setErrorMessage(errorMessage);

            return errorMessage;
        }

        if (!isValid) {
            String errorMessage = getString(R.string.invalid_email);
            mCetEmail.setErrorMessageVisibility(View.VISIBLE);
            mCetEmail.setErrorMessage(errorMessage);
            return errorMessage;
        }

        if (password.length() == 0) {
            String errorMessage = getString(R.string.err_empty_base, getString(R.string.hint_password));
            mCetPassword.setErrorMessageVisibility(View.VISIBLE);
            mCetPassword.setErrorMessage(errorMessage);
            return errorMessage;
        }

        // Lengths 1 to 4 reach this check and fail, since length 0 was caught above.
        if (password.length() < 5) {
            String errorMessage = getString(R.string.error_password_length);
            mCetPassword.setErrorMessageVisibility(View.VISIBLE);
            mCetPassword.setErrorMessage(errorMessage);
            return errorMessage;
        }

        // Null is the only value that lets onNextButtonClick call callSignUp.
        return null;
    }


    private void setTextErrorInvisible() {
        mCetName.setErrorMessageVisibility(View.INVISIBLE);
        mCetEmail.setErrorMessageVisibility(View.INVISIBLE);
        mCetPassword.setErrorMessageVisibility(View.INVISIBLE);
    }

    private void callSignUp() {
        // Offline attempts show the error dialog without blocking the UI.
        if (ShamirApplication.isNetworkAvailable()) {
            blockUI(getString(R.string.signing_up));
            signUp(mCetName.getText(), mCetEmail.getText(), mCetPassword.getText());
        } else {
            showError(getString(R.string.no_internet));
        }
    }

    private void signUp(String userName, String email, String password) {
        hideKeyboard();

        // Credentials go in the order password, email, user name, followed by -1L and the literal
        // "EMAIL".
        RequestsManager.getInstance().signUp(this, password, email, userName, -1L, "EMAIL",
                new OnRequestManagerResponseListener<TokenResponse>() {
                    @Override
                    public void onRequestSucceed(TokenResponse response) {
                        FirebaseAnalyticsManager.getInstance().logEvent("Signup", "Submit", "Email");
                        showUI();

                        Intent intent = new Intent(SignUpWithEmailActivityOld.this, OnBoardingActivity.class);
                        startActivity(intent);
                        // finish drops this form from the back stack once onboarding starts.
                        finish();
                    }

                    @Override
                    public void onRequestFailed(String failureMessage) {
                        // Unblocks the screen, shows the dialog, then focuses the email field.
                        showUI();
                        hideKeyboard();
                        showError(failureMessage);
                        mCetEmail.requestEditTextFocus();
                    }

                    @Override
                    public void onInvalidToken() {
                        // An invalid token is handled by the inherited logout.
                        logout();
                    }
                });
    }

    /**
     * Every error on this screen, whether local or from the server, is shown through this dialog
     * wrapper.
     */
    private void showError(String failureMessage) {
        showErrorDialog(failureMessage);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 400 with RESULT_OK re-runs validation and sign-up; all other cases only
        // log, and super runs afterwards in every case.
        if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                onNextButtonClick();
            } else {
                Logger.Log("user not authorized policy: " + resultCode);
            }
        } else {
            Logger.Log("user not authorized policy: " + resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    // ------------- general methods end -------------- //

}
