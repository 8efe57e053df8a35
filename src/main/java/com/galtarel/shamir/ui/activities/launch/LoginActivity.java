/*
 * Email and password login screen built on the BaseActivity hooks: beforeInit sets the toolbar and
 * keyboard listeners, init binds the views, and afterInit wires the login button, text watchers
 * and the two spannable texts. A tap on login validates the form, checks the network, and then
 * calls doLoginCall. That call blocks the UI and, on success, opens the main screen or
 * on-boarding.
 */
package com.galtarel.shamir.ui.activities.launch;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.galtarel.shamir.ui.customWidgets.CustomSquareEditText;
import com.galtarel.shamir.ui.dialogs.ForgotPasswordDialogFragment;
import com.galtarel.shamir.utils.GeneralMethods;

public class LoginActivity extends LaunchBaseActivity {
	private CustomSquareEditText mCetEmail, mCetPassword;
	private TextView mTvLogin, mTvTermsAndPrivacy, mTvForgotYourPassword;
	private ScrollView mScrollView;

	/**
	 * The home button first closes an open keyboard, and only a later press finishes the screen;
	 * super is called either way.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (isKeyboardOpen) {
				hideKeyboard();
			} else
				finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void onShowKeyboard() {

	}

	@Override
	protected void onHideKeyboard() {

	}

	@Override
	protected void beforeInit() {
		setSimpleToolbar(getString(R.string.login_to_your_account));
		attachKeyboardListeners();
	}

	@Override
	protected void init() {
		mCetEmail = (CustomSquareEditText) findViewById(R.id.cetEmail);
		mCetPassword = (CustomSquareEditText) findViewById(R.id.cetPassword);
		mTvLogin = (TextView) findViewById(R.id.tvLogin);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mTvTermsAndPrivacy = (TextView) findViewById(R.id.tvTermsAndPrivacy);
		mTvForgotYourPassword = (TextView) findViewById(R.id.tvForgotYourPassword);
	}

	@Override
	protected void afterInit() {
		setViewsBehavior();
		addTextListener(mCetEmail);
		addTextListener(mCetPassword);

		mTvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginButtonClick();
			}
		});

		setSpannableTermsAndPrivacyText(mTvTermsAndPrivacy);
		setSpannableLoginExtraText();
	}

	/**
	 * Posted with a 200 ms delay on the scroll view's queue. When it runs, it scrolls to the
	 * bottom and focuses the given field.
	 */
	private void scrollToBottom(final CustomSquareEditText cet, boolean lollipopPlus) {
		mScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				cet.focus();
			}

		}, 200);
	}

	private void removeFocusFromAllCet() {
		mCetEmail.removeFocus();
		mCetPassword.removeFocus();

	}

	private void setViewsBehavior() {
		mTvLogin.setEnabled(true);
	}

	/**
	 * Validation failures show under the fields and send no request. When offline, showError shows
	 * a dialog and re-enables the social entries. doLoginCall takes the password first and the
	 * email second.
	 */
	private void onLoginButtonClick() {

		if (isFormOk()) {
			if (!ShamirApplication.isNetworkAvailable()) {
				showError(getString(R.string.no_internet_connection));
			} else {

				doLoginCall(mCetPassword.getText(), mCetEmail.getText());


			}
		}
	}

	/**
	 * The clickable, colored range runs from the end of sForgotYour to the end of the formatted
	 * text. It is placed correctly only if place_holder_two_words begins with its first argument,
	 * and any separator after it falls inside the link.
	 */
	private void setSpannableLoginExtraText() {
		String sForgotYour = getString(R.string.forgot_your);
		String sPassword = getString(R.string.password);
		final int indexStartOfSpan = sForgotYour.length();

		String textViewText = getString(R.string.place_holder_two_words, sForgotYour, sPassword);
		final int indexEndOfSpan = textViewText.length();

		SpannableString ss = new SpannableString(textViewText);
		ClickableSpan c1 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				openForgotPasswordDialog();
			}

			@Override
			public void updateDrawState(TextPaint ds) {// override updateDrawState
				ds.setUnderlineText(false); // set to false to remove underline
			}
		};


		ss.setSpan(c1, indexStartOfSpan, indexEndOfSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.cerulean2)), indexStartOfSpan, indexEndOfSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTvForgotYourPassword.setText(ss, TextView.BufferType.SPANNABLE);
		mTvForgotYourPassword.setMovementMethod(LinkMovementMethod.getInstance());


	}

	private void openForgotPasswordDialog() {
		ForgotPasswordDialogFragment fragment = ForgotPasswordDialogFragment.newInstance();
		fragment.show(getSupportFragmentManager(), "Diag");
	}


	private void addTextListener(final CustomSquareEditText cet) {

		cet.addTextChangedListener(new TextWatcher()

		{
			public void afterTextChanged(Editable s) {


			}

			// Runs before every edit, so each keystroke schedules another delayed scroll and a
			// refocus of the field being typed in.
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (cet.getId() == R.id.cetPassword) {
					scrollToBottom(mCetPassword, true);
				} else if (cet.getId() == R.id.cetEmail) {
					scrollToBottom(mCetEmail, true);
				}
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mCetPassword.getText();
				mCetEmail.getText();
				GeneralMethods.isValidEmail(mCetEmail.getText());
			}

		});

	}

	/**
	 * Clears old errors, then checks in order: empty email, invalid email, empty password. The
	 * first failure shows its message and returns false, so at most one error is visible; for
	 * example, with both fields empty only the email error appears. The password is only checked
	 * for being empty.
	 */
	private boolean isFormOk() {
		setTextErrorInvisible();
		String sEmail = mCetEmail.getText();
		boolean validEmail = GeneralMethods.isValidEmail(mCetEmail.getText());
		String sPassword = mCetPassword.getText();

		// Email validation
		if (sEmail.length() == 0) {
			String sErrEmail = getString(R.string.err_empty_base, getString(R.string.hint_email));
			mCetEmail.setErrorMessageVisibility(View.VISIBLE);
			mCetEmail.setErrorMessage(sErrEmail);
			return false;
		}
		if (!validEmail) {
			String sErrEmail = getString(R.string.invalid_email);
			mCetEmail.setErrorMessageVisibility(View.VISIBLE);
			mCetEmail.setErrorMessage(sErrEmail);
			return false;
		}

		// Password validation
		if (sPassword.length() == 0) {
			// When the GeneralMethods build check is true, a dedicated empty-password message is
			// used; otherwise the generic empty message is formatted with the password hint.
			String sErrPassword = GeneralMethods.isOptiVisaoVersion() ? getString(R.string.err_empty_password) :
					getString(R.string.err_empty_base, getString(R.string.hint_password));
			mCetPassword.setErrorMessageVisibility(View.VISIBLE);
			mCetPassword.setErrorMessage(sErrPassword);
			return false;
		}

		return true;
	}

	private void setTextErrorInvisible() {
		mCetEmail.setErrorMessageVisibility(View.INVISIBLE);
		mCetPassword.setErrorMessageVisibility(View.INVISIBLE);
	}


}
