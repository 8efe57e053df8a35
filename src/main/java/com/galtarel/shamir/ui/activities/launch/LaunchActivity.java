/*
 * Offers the sign-up choices that follow brand selection: email, Facebook and Google. The email
 * button and the tappable tail of the "create a new account" text both lead to
 * SignUpWithEmailActivity. beforeInit sets up the toolbar, init binds the views, and afterInit
 * attaches listeners and builds the spanned text, so the listeners rely on views already found. A
 * tapped Facebook or Google button is disabled, and both buttons are re-enabled together in the
 * onFacebookEnable and onGoogleEnable overrides. Pause and resume are reported to
 * ShamirApplication.
 */
package com.galtarel.shamir.ui.activities.launch;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.FirebaseAnalyticsManager;
import com.galtarel.shamir.ui.customWidgets.EmailCustomButton;
import com.galtarel.shamir.ui.customWidgets.FacebookCustomButton;
import com.galtarel.shamir.ui.customWidgets.GoogleCustomButton;

public class LaunchActivity extends LaunchBaseActivity {

    private EmailCustomButton mEmailCustomButton;
    private FacebookCustomButton mFacebookCustomButton;
    private GoogleCustomButton mGoogleCustomButton;
    private TextView mTvCreateNewAccount;
    private TextView mTvTermsAndPrivacy;

    @Override
    protected void beforeInit() {
        setUpToolBar();
    }

    private void setUpToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(R.drawable.action_bar_icon);
        }
    }

    @Override
    protected void init() {
        mEmailCustomButton = (EmailCustomButton) findViewById(R.id.cbEmail);
        mFacebookCustomButton = (FacebookCustomButton) findViewById(R.id.cbFacebook);
        mGoogleCustomButton = (GoogleCustomButton) findViewById(R.id.cbGoogle);
        mTvCreateNewAccount = (TextView) findViewById(R.id.tvCreateNewAccount);
        mTvTermsAndPrivacy = (TextView) findViewById(R.id.tvTermsAndPrivacy);
    }

    @Override
    protected void afterInit() {
        setClickListeners();
        setSpannableTermsAndPrivacyText(mTvTermsAndPrivacy);
        setSpannableCreateNewAccount();
    }

    private void setClickListeners() {
        mEmailCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateNewAccountActivity();
            }
        });

        mFacebookCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsManager.getInstance().logEvent("Signup", "Submit", "Facebook");
                // Only the tapped button is disabled, so a second tap cannot start another attempt
                // until an enable override turns both buttons back on.
                tryFacebookSignUp(false);
                mFacebookCustomButton.setEnabled(false);
            }
        });

        mGoogleCustomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FirebaseAnalyticsManager.getInstance().logEvent("Signup", "Submit", "Google");
                tryGoogleSignUp(false);
                mGoogleCustomButton.setEnabled(false);
            }
        });
    }





    /**
     * Starts the login screen without finishing this one, so Back returns here.
     */
    private void openLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void setSpannableCreateNewAccount() {
        String tempCreateAStr = getString(R.string.create_a);
        String tempNewAccountStr = getString(R.string.new_account);
        // The link starts right after the create_a text, which assumes the placeholder format puts
        // that text first and unchanged. For example, "Create a" (8 chars) joined into "Create a
        // new account" (20 chars) makes characters 8 to 20, " new account", the link.
        int clickableStrStartIndex = tempCreateAStr.length();
        String textToAdd = getString(R.string.place_holder_two_words, tempCreateAStr, tempNewAccountStr);
        int clickableStrEndIndex = textToAdd.length();
        String tempString = textToAdd;

        Spannable sp = new SpannableString(tempString);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openCreateNewAccountActivity();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default link underline; the colour comes from the separate
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        }, clickableStrStartIndex, clickableStrEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this
                , R.color.cerulean2)),clickableStrStartIndex , clickableStrEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvCreateNewAccount.setText(sp, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mTvCreateNewAccount.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openCreateNewAccountActivity() {
        // Email sign-up opens only when isPlayServiceAvailable returns true; otherwise the tap
        // does nothing here.
        if (isPlayServiceAvailable()) {
            startActivity(new Intent(this, SignUpWithEmailActivity.class));
        }
    }

    @Override
    protected void onFacebookEnable() {
        super.onFacebookEnable();
        // Whichever provider finishes, both buttons are re-enabled.
        mFacebookCustomButton.setEnabled(true);
        mGoogleCustomButton.setEnabled(true);

    }

    @Override
    protected void onGoogleEnable() {
        super.onGoogleEnable();
        mFacebookCustomButton.setEnabled(true);
        mGoogleCustomButton.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activityResumed in onResume, so the application is told when this screen
        // leaves and returns to the foreground.
        ShamirApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShamirApplication.activityResumed();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_launch;
    }
}
