/*
 * Shows a thank-you dialog whose message comes from the newInstance argument and whose subtitle is
 * built from the coupon thank-you string. All three user actions simply dismiss it, and no result
 * is reported back.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class ThankYouDialogFragment extends BaseDialogFragment {

    private static final String MESSAGE_TEXT = "messageText";
    private TextView mTvSubTitle;
    private String mStrMessageText = null;

    public static ThankYouDialogFragment newInstance(String messageText) {
        ThankYouDialogFragment fragment = new ThankYouDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_TEXT, messageText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void beforeInit() {
        getBundle();
    }

    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields null, which afterInit treats as having no message.
            mStrMessageText = bundle.getString(MESSAGE_TEXT, null);
        }
    }


    @Override
    void init(View mContentView) {
        mTvSubTitle = (TextView) mContentView.findViewById(R.id.tvSubTitle);
    }

    @Override
    void afterInit() {
        // Message text
        if (mTvDialogMessage != null) {
            // With no message the inherited view is made INVISIBLE rather than GONE, so it still
            // takes up its space in the layout.
            if (mStrMessageText != null) {
                mTvDialogMessage.setVisibility(View.VISIBLE);
                mTvDialogMessage.setText(mStrMessageText);
            } else {
                mTvDialogMessage.setVisibility(View.INVISIBLE);
            }
        }

        // The subtitle view found in init is filled here through GeneralMethods.addAppNameToString
        // with title_coupon_thank_you.
        GeneralMethods.addAppNameToString(getActivity(), mTvSubTitle,
                R.string.title_coupon_thank_you);
    }

    @Override
    void onDialogExitClickListener() {
        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {
        dismiss();
    }

    @Override
    void onBackPressListener() {
        dismiss();
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_thank_you;
    }

    @Override
    boolean canBeExitByUser() {
        return true;
    }
}
