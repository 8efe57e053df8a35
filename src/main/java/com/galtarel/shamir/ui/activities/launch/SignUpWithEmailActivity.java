/*
 * Drives the email sign-up screen: it binds three input fields, a Next button and two text links,
 * checks the input when Next is pressed, and sends a sign-up request that opens onboarding on
 * success. init binds the view fields and afterInit then wires listeners onto them, so init must
 * run first. Each text change re-evaluates whether Next is enabled, while Next itself runs the
 * full field checks in a fixed order and calls the network only when all of them pass. The UI is
 * blocked while the request is in flight and unblocked in both the success and failure callbacks.
 * An activity result for request code 400 with RESULT_OK re-runs the same Next flow.
 */
package com.galtarel.shamir.ui.activities.launch;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.galtarel.shamir.ui.customWidgets.CustomSquareEditText;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;

public class SignUpWithEmailActivity extends LaunchBaseActivity {

    // ------------- constants start -------------- //
    private static final int PASSWORD_LIMIT_LENGTH = 5;
    // ------------- constants end -------------- //

    // ------------- views declaration start -------------- //
    private CustomSquareEditText mCetName, mCetEmail, mCetPassword;
    /**
     * Next button, bound from the tvAppBlueButton id; it starts disabled and the text watchers
     * toggle it.
     */
    private TextView mTvNext;
    private ScrollView mScrollView;
    /**
     * Filled by the inherited setSpannableTermsAndPrivacyText helper in afterInit.
     */
    private TextView mTvTermsAndPrivacy;
    /**
     * Shows a sentence whose trailing word opens the login screen; built in
     * setSpannableLoginExtraText.
     */
    private TextView mTvLoginExtraText;
    // ------------- views declaration end -------------- //


    // ------------- override methods start -------------- //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Up button first closes an open keyboard, so a second press is needed to
        // leave the screen.
        if (id == android.R.id.home) {
            if (isKeyboardOpen) {
                hideKeyboard();
            } else {
                finish();
            }
        }
        // Reached for every item, including home after hideKeyboard or finish, so the superclass
        // still sees each selection.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both keyboard hooks are empty; this screen reads keyboard state only through isKeyboardOpen
     * in the Up handler.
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
        setSimpleToolbar(getString(R.string.create_a_new_account));
        attachKeyboardListeners();
    }

    @Override
    protected int setLayout() {
        // The layout must contain every id bound in init; a missing id leaves a null field that
        // afterInit then dereferences.
        return R.layout.activity_sign_up_with_email;
    }

    @Override
    protected void init() {
        // Each cast assumes the layout declares that id with a compatible widget class, otherwise
        // it throws ClassCastException.
        mCetName = (CustomSquareEditText) findViewById(R.id.cetName);
        mCetEmail = (CustomSquareEditText) findViewById(R.id.cetEmail);
        mCetPassword = (CustomSquareEditText) findViewById(R.id.cetPassword);
        mTvNext = (TextView) findViewById(R.id.tvAppBlueButton);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mTvTermsAndPrivacy = (TextView) findViewById(R.id.tvTermsAndPrivacy);
        mTvLoginExtraText = (TextView) findViewById(R.id.tvLoginExtraText);
    }

    @Override
    protected void afterInit() {
        // Disables Next before any watcher exists, so Next stays disabled until the first text
        // change re-evaluates it.
        setViewsBehavior();
        // Each field gets its own watcher, but every watcher reads all three fields, so an edit
        // anywhere recomputes Next from the whole form.
        addTextListener(mCetName);
        addTextListener(mCetEmail);
        addTextListener(mCetPassword);
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextButtonClick();
            }
        });
        // The terms text is built by an inherited helper, while the login link is built locally
        // below.
        setSpannableTermsAndPrivacyText(mTvTermsAndPrivacy);
        setSpannableLoginExtraText();
    }
    // ------------- abstract methods implementation end -------------- //

    // ------------- general methods start -------------- //
    private void scrollToBottom(final CustomSquareEditText editText, boolean animated) {
        // Runs 200 ms later, after the current text event is handled; each call queues a new
        // runnable, so fast typing queues one per keystroke.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
                // fullScroll(FOCUS_DOWN) also hands focus to the bottom-most focusable view, so
                // the edited field is focused again here.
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


    /**
     * The link runs from the end of the first string to the end of the formatted text, which
     * assumes the format begins with that string; e.g. a 24-char first string and a 30-char result
     * make indices 24 to 29 the link, including any separator the format adds.
     */
    private void setSpannableLoginExtraText() {
        final String words = getString(R.string.already_have_an_account);
        final String word = getString(R.string.login);
        final int startSpanOne = words.length();
        String text = getString(R.string.place_holder_two_words, words, word);
        final int endSpanOne = text.length();

        Spannable spannableString = new SpannableString(text);
        // Overriding updateDrawState without calling super drops the default underline and link
        // colour; the colour comes from the ForegroundColorSpan added next.
        ClickableSpan clickableSpanOne = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openLoginActivity();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
        // edge.
        spannableString.setSpan(clickableSpanOne, startSpanOne, endSpanOne, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.cerulean2)),
                startSpanOne, endSpanOne,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvLoginExtraText.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        mTvLoginExtraText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // This activity is not finished, so Back from the login screen returns here.
        startActivity(intent);
    }


    private void addTextListener(final CustomSquareEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next enables when any one field passes its own test; e.g. a single name
                // character enables it with email and password empty, and a 6-char password alone
                // does too, while a 5-char one alone does not. The full checks run only on click.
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
                // Fires before every edit of the password or email field and queues a scroll to
                // the bottom; edits to the name field never scroll.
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
        // Errors from a previous attempt are hidden first, so after the check at most one field
        // shows an error.
        setTextErrorInvisible();
        String error = checkLoginAndSignUpForm();
        // The message serves only as a pass/fail signal here; it is already shown on the failing
        // field.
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

        // Checks run in a fixed order and stop at the first failure: name, empty email, email
        // format, empty password, short password. E.g. an empty name plus a malformed email shows
        // only the name error.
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
            String errorMessage;
            // The empty-password wording differs when GeneralMethods.isOptiVisaoVersion() is true.
            if (GeneralMethods.isOptiVisaoVersion()) {
                errorMessage = getString(R.string.err_empty_password);
            } else {
                errorMessage = getString(R.string.err_empty_base, getString(R.string.hint_password));
            }
            mCetPassword.setErrorMessageVisibility(View.VISIBLE);
            mCetPassword.setErrorMessage(errorMessage);
            return errorMessage;
        }

        // Lengths 1 to 4 fail here, since length 0 was caught above; 5 and longer pass.
        if (password.length() < 5) {
            String errorMessage = getString(R.string.error_password_length);
            mCetPassword.setErrorMessageVisibility(View.VISIBLE);
            mCetPassword.setErrorMessage(errorMessage);
            return errorMessage;
        }

        // Null means every check passed, and it is the only value that lets onNextButtonClick
        // start the request.
        return null;
    }


    private void setTextErrorInvisible() {
        mCetName.setErrorMessageVisibility(View.INVISIBLE);
        mCetEmail.setErrorMessageVisibility(View.INVISIBLE);
        mCetPassword.setErrorMessageVisibility(View.INVISIBLE);
    }

    private void callSignUp() {
        // The network check comes before blockUI, so an offline attempt shows an error without
        // blocking the screen.
        if (ShamirApplication.isNetworkAvailable()) {
            blockUI(getString(R.string.signing_up));
            signUp(mCetName.getText(), mCetEmail.getText(), mCetPassword.getText());
        } else {
            showError(getString(R.string.no_internet));
        }
    }

    private void signUp(String userName, String email, String password) {
        hideKeyboard();

        // The argument order differs from this method's parameters: password, email, then user
        // name, followed by -1L and the literal "EMAIL".
        RequestsManager.getInstance().signUp(this, password, email, userName, -1L, "EMAIL",
                new OnRequestManagerResponseListener<TokenResponse>() {
                    @Override
                    public void onRequestSucceed(TokenResponse response) {
                        // Analytics is logged before the UI is unblocked and onboarding opens.
                        FirebaseAnalyticsManager.getInstance().logEvent("Signup", "Submit", "Email");
                        showUI();

                        Intent intent = new Intent(SignUpWithEmailActivity.this, OnBoardingActivity.class);
                        startActivity(intent);
                        // finish removes this form from the back stack, so Back from onboarding
                        // does not return to it.
                        finish();
                    }

                    @Override
                    public void onRequestFailed(String failureMessage) {
                        // Unblocks the screen, shows the server message, then puts focus back on
                        // the email field.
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 400 with RESULT_OK re-runs the full Next flow, validation included; any
        // other code or result is only logged.
        if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                onNextButtonClick();
            } else {
                Logger.Log("user not authorized policy: " + resultCode);
            }
        } else {
            Logger.Log("user not authorized policy: " + resultCode);
        }
        // super runs for every result, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
    // ------------- general methods end -------------- //

}
