/*
 * Warning shown about location permission. It reads a callback from its arguments and, once the
 * views are bound, fills the base title view through GeneralMethods.addAppNameToString with the
 * permission_warning_title string. The blue button reports onDialogButtonCallback, exit and back
 * report onDismiss, and each then dismisses.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;

/**
 * Dialog that warns about Location permission
 */

public class LocationPermissionWarningDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;


    public static LocationPermissionWarningDialogFragment newInstance(I_DialogFragmentCallback callback) {

        LocationPermissionWarningDialogFragment fragment = new LocationPermissionWarningDialogFragment();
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
            // A missing key leaves the callback null, so every action only dismisses.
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

        // mTvDialogTitle is bound in initBaseDialogFeatures, so this call has to stay in
        // afterInit; the view is null if the layout lacks base_dialog_title.
        GeneralMethods.addAppNameToString(getActivity(), mTvDialogTitle, R.string.permission_warning_title);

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
        // False: the dialog is made non-cancelable, and the base class installs no back-key
        // listener.
        return false;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_location_permission_warning;
    }
}
