/*
 * Shows an error message taken from the arguments: beforeInit reads it, init binds the exit image,
 * and afterInit puts the message into the base message view and sets its own listeners. Tapping
 * the message opens a support email through GeneralMethods and closes the dialog, while exit, blue
 * button and back all just dismiss.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

/**
 * Dialog that shows a general error to the User
 */

public class ErrorDialogFragment extends BaseDialogFragment {
    private final static String MESSAGE = "message";

    private String mStrError = null;
    /**
     * Separate from the base class's private field of the same name, but bound to the same imgExit
     * view.
     */
    private ImageView mImgExit;


    /**
     * Puts no message in the arguments, so the message view keeps whatever the layout gives it.
     */
    public static ErrorDialogFragment newInstance() {

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static ErrorDialogFragment newInstance(String strMessage) {

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, strMessage);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Methods section
     */

    @Override
    void beforeInit() {
        getBundle();
    }

    private void getBundle() {

        Bundle bundle = getArguments();
        if (bundle != null) {

            //Error massage
            mStrError = bundle.getString(MESSAGE);
        }
    }


    // Init view
    @Override
    void init(View view) {

        mImgExit = (ImageView) view.findViewById(R.id.imgExit);
    }


    //    When init finished, set data
    @Override
    void afterInit() {

        // Text is set only when a message was passed and the view exists.
        if (mStrError != null) {
            if (mTvDialogMessage != null) {

                mTvDialogMessage.setText(mStrError);
            }
        }

        //Send email with one click
        mTvDialogMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mTvDialogMessage is used here without a null check, so the error layout needs
                // tv_base_dialog_message.
                GeneralMethods.sendEmailToSupport(getActivity());
                dismiss();
            }
        });

        // Exit dialog
        mImgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the listener that initBaseDialogFeatures set on the same view, and both
                // listeners end in dismiss.
                dismiss();
            }
        });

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
    boolean canBeExitByUser() {
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_error;
    }


}
