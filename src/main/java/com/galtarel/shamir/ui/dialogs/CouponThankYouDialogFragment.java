/*
 * Thank-you dialog whose subtitle depends on one boolean argument: newInstance stores it,
 * beforeInit reads it back together with the callback, and afterInit picks either the phone-number
 * success string or the schedule success string. Exit and back report onDismiss, the blue button
 * reports onDialogButtonCallback, and each then dismisses.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;

/**
 * Thank-you dialog shown for coupons
 */

public class CouponThankYouDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;
    private TextView mTvSubTitle;
    private boolean isNeedToSendPhoneOnly = false;

    public static CouponThankYouDialogFragment newInstance(boolean isPhoneAlreadyExist, I_DialogFragmentCallback callback) {

        CouponThankYouDialogFragment fragment = new CouponThankYouDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        // The isPhoneAlreadyExist parameter is stored under the isNeedToSendPhoneOnly key, so true
        // selects the phone-number success message.
        args.putBoolean("isNeedToSendPhoneOnly", isPhoneAlreadyExist);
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
            // Missing arguments leave the callback null and the flag false, because getBoolean
            // also defaults to false when the key is absent.
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }

            // Determines which success message is shown
            isNeedToSendPhoneOnly = bundle.getBoolean("isNeedToSendPhoneOnly", false);

        }
    }

    @Override
    void init(View view) {
        mTvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
    }

    @Override
    void afterInit() {

        if (isNeedToSendPhoneOnly) {
            mTvSubTitle.setText(R.string.dialog_message_enter_phone_number_success);
        } else {
            mTvSubTitle.setText(R.string.dialog_message_schedule_success);
        }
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
        // True, so the base class routes the back key to onBackPressListener.
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_coupon_thank_you;
    }
}
