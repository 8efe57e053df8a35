/*
 * Tells the user that no stores are left to choose. It takes no arguments, binds a subtitle view
 * in init, and otherwise relies on the base class layout wiring. Exit, blue button and back all
 * simply dismiss.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;

/**
 * Dialog that shows there is no optional Stores left for the User
 */

public class NoStoreDialogFragment extends BaseDialogFragment {
    private static final String MESSAGE_TEXT = "messageText";
    private TextView mTvSubTitle;

    public static NoStoreDialogFragment newInstance() {

        NoStoreDialogFragment fragment = new NoStoreDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    void beforeInit() {
        getBundle();
    }

    private void getBundle() {

        getArguments();
    }

    @Override
    void init(View view) {

        mTvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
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
    void afterInit() {

    }

    @Override
    boolean canBeExitByUser() {
        // True, so the base class routes the back key here and the dialog dismisses.
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_no_store;
    }
}
