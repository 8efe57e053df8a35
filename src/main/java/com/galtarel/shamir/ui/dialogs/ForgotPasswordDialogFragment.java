/*
 * Forgot-password dialog with no arguments or view setup of its own: it relies on the base class
 * wiring. Its blue button opens a support email through GeneralMethods before dismissing, while
 * exit and back only dismiss.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

/**
 * Forgot password dialog that lets the User contact support
 */

public class ForgotPasswordDialogFragment extends BaseDialogFragment {

    public static ForgotPasswordDialogFragment newInstance() {

        ForgotPasswordDialogFragment fragment = new ForgotPasswordDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Methods section
     */


    @Override
    void beforeInit() {

    }

    @Override
    void init(View view) {

    }

    @Override
    void afterInit() {

    }

    @Override
    void onDialogExitClickListener() {

        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {

        GeneralMethods.sendEmailToSupport(getActivity());
        dismiss();
    }

    @Override
    void onBackPressListener() {

        dismiss();
    }

    @Override
    boolean canBeExitByUser() {
        // True, so the back key is routed to onBackPressListener.
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_forgot_password;
    }
}
