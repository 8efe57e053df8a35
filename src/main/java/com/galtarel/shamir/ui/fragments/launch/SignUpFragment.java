/*
 * Builds the sign-up choice screen: an email option that opens SignUpWithEmailActivity, Facebook
 * and Google buttons, and a terms line with two tappable links. afterInit first joins four string
 * resources into one styled, clickable text, then wires the buttons. Each social button logs an
 * analytics event and starts the base class's sign-up flow with false, where the login screen
 * passes true. It then disables itself until the base class calls onFacebookEnable or
 * onGoogleEnable.
 */
package com.galtarel.shamir.ui.fragments.launch;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.FirebaseAnalyticsManager;
import com.galtarel.shamir.ui.activities.launch.SignUpWithEmailActivity;
import com.galtarel.shamir.ui.customWidgets.FacebookCustomButton;
import com.galtarel.shamir.ui.customWidgets.GoogleCustomButton;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SignUpFragment extends LaunchBaseFragment {


    private static String LOG_TAG = "SignUpFragment";
    private TextView mTvSignUpWithEmail;
    public static final String USER_NAME = "userName";
    private FacebookCustomButton mFacebookCustomButton;
    private GoogleCustomButton mGoogleCustomButton;

    private TextView mTvTermsAndPrivacy;
    private boolean mAcceptedPrivacy;


    @Override
    protected void beforeInit() {

    }

    @Override
    protected void init(View layoutView) {
        mTvTermsAndPrivacy = layoutView.findViewById(R.id.tvTermsAndPrivacy);
        mTvSignUpWithEmail = layoutView.findViewById(R.id.tvAppBlueButton);
        mFacebookCustomButton = layoutView.findViewById(R.id.cbFacebook);
        mGoogleCustomButton = layoutView.findViewById(R.id.cbGoogle);
    }

    @Override
    protected void afterInit() {
        setSpannableTermsAndPrivacyText();
        setClickListeners();
    }


    @Override
    protected int setLayout() {
        return R.layout.fragment_sign_up;
    }

    private void setClickListeners() {
        mTvSignUpWithEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email flow starts only when isPlayServiceAvailable returns true; otherwise
                // the tap does nothing here.
                if (isPlayServiceAvailable()) {
                    Intent signUpWithEmailActivityIntent = new Intent(getActivity(), SignUpWithEmailActivity.class);
                    startActivity(signUpWithEmailActivityIntent);
                }
            }
        });
        mFacebookCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyticsManager.getInstance().logEvent("Signup", "Submit", "Facebook");
                tryFacebookSignUp(false);
                // Disabled right after starting the attempt so repeated taps cannot start a second
                // one.
                mFacebookCustomButton.setEnabled(false);
            }
        });
        mGoogleCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyticsManager.getInstance().logEvent("Signup", "Submit", "Google");
                tryGoogleSignUp(false);
                mGoogleCustomButton.setEnabled(false);
            }
        });
    }

    private void setSpannableTermsAndPrivacyText() {
        // Loading the fonts needs the activity's assets, so without them the method returns and
        // the text keeps whatever the layout set.
        if (getActivity() == null || getActivity().getAssets() == null) {
            return;
        }
        String part1 = getString(R.string.sign_up_terms_and_policy_text_spannable);
        String part2 = getString(R.string.terms_of_use);
        String part3 = getString(R.string.sign_up_terms_and_policy_text_spannable_2);
        String part4 = getString(R.string.privacy_policy);
        // Offsets into the joined string: terms of use covers [part1, part1+part2) and privacy
        // policy covers [part1+part2+part3, end). For example, lengths 30, 12, 5 and 14 give the
        // ranges 30 to 42 and 47 to 61.
        int part1Length = part1.length();
        // end of the terms-of-use part
        int part3Length = part1.length() + part2.length();

        final CalligraphyTypefaceSpan avenirNextLtProWeight = new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(), getString(R.string.avenir_next_lt_pro_demi)));
        // A second span object is needed because calling setSpan again with the same span object
        // on a Spannable moves it rather than adding a second range.
        final CalligraphyTypefaceSpan avenirNextLtProWeight2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(), getString(R.string.avenir_next_lt_pro_demi)));


        String termsAndPolicyString = part1 + part2 + part3 + part4;
        Spannable termsAndPolicySpannable = new SpannableString(termsAndPolicyString);

        ClickableSpan clickTermsOfUseSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTermsOfUserActivity();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super keeps the normal text color and drops the underline, so the
                // link stands out only through the demi-weight font.
                ds.setUnderlineText(false);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps these spans from growing if text is inserted at their
        // edges.
        termsAndPolicySpannable.setSpan(clickTermsOfUseSpan, part1Length, part3Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndPolicySpannable.setSpan(avenirNextLtProWeight, part1Length, part3Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsAndPolicySpannable.setSpan(avenirNextLtProWeight2, part1.length() + part2.length() + part3.length(), part1.length() + part2.length() + part3.length() + part4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickPrivacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivatePolicyActivity();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // Tapping the privacy policy range runs openPrivatePolicyActivity, mirroring the
        // terms-of-use link.
        termsAndPolicySpannable.setSpan(clickPrivacyPolicySpan, part1.length() + part2.length() + part3.length(), part1.length() + part2.length() + part3.length() + part4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsAndPolicySpannable.setSpan(avenirNextLtProWeight2, part1.length() + part2.length() + part3.length(), part1.length() + part2.length() + part3.length() + part4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTermsAndPrivacy.setText(termsAndPolicySpannable, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        mTvTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onFacebookEnable() {
        // Re-enables the button that its click handler disabled, letting the user retry.
        mFacebookCustomButton.setEnabled(true);
    }

    @Override
    protected void onGoogleEnable() {
        mGoogleCustomButton.setEnabled(true);
    }

}
