/*
 * Older location-permission dialog that reads only a callback from its arguments and leaves all
 * view wiring to the base class's exit image and blue button. The blue button reports
 * onDialogButtonCallback, exit and back report onDismiss, and each path dismisses afterwards.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;

/**
 * Dialog that asks for Location permission
 */

public class LocationPermissionDialogOldFragment extends BaseDialogFragment {

    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;


    /**
     * The callback goes into the arguments Bundle as a Parcelable so that beforeInit can read it
     * back.
     */
    public static LocationPermissionDialogOldFragment newInstance(I_DialogFragmentCallback callback) {

        LocationPermissionDialogOldFragment fragment = new LocationPermissionDialogOldFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Methods section
     */


    @Override
    void beforeInit() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without the key the callback stays null, and every action only dismisses.
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
        }
    }

    @Override
    void init(View view) {

    }

    @Override
    void afterInit() {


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
        // True, so the back key is routed to onBackPressListener.
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_location_permission_old;
    }
}
