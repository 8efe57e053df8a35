/*
 * Location-permission prompt built around a MissOjoliWidget: beforeInit makes the window
 * background transparent, init binds the widget, and afterInit routes its action button to the
 * same handler as the base blue button. The callback comes from setCallback, not from the
 * arguments. It receives onDialogButtonCallback on the action, or onDismiss on exit and back, each
 * followed by dismiss.
 */
package com.galtarel.shamir.ui.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.customWidgets.MissOjoliWidget;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;

/**
 * Dialog that asks for Location permission
 */

public class LocationPermissionDialogFragment extends BaseDialogFragment {

    private MissOjoliWidget mMissOjoliWidget;
    private I_DialogFragmentCallback mCallback = null;

    public static LocationPermissionDialogFragment newInstance() {

        LocationPermissionDialogFragment fragment = new LocationPermissionDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callback is held only in this field, so it has to be set on the instance before the user
     * acts; with none set, every action just dismisses.
     */
    public void setCallback(I_DialogFragmentCallback mCallback) {
        this.mCallback = mCallback;
    }


    /**
     * Methods section
     */

    @Override
    void beforeInit() {

        // Set dialog background transparent
        if (getDialog() != null && getDialog().getWindow() != null) {

            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getArguments();
    }

    @Override
    void init(View view) {

        mMissOjoliWidget = (MissOjoliWidget) view.findViewById(R.id.missOjoliWidget);
    }

    @Override
    void afterInit() {

        // OptiVisao version uses its own action button text
        if (GeneralMethods.isOptiVisaoVersion()){
            // The action button text changes to the permit string only in the OptiVisao build;
            // otherwise the widget keeps its own text.
            mMissOjoliWidget.setActionButtonText(getString(R.string.permit));
        }

//        Set main action listener
        mMissOjoliWidget.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogBlueButtonClickListener();
            }
        });
    }

    @Override
    void onDialogExitClickListener() {

        if (mCallback != null) {
            mCallback.onDismiss();
        }

        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {

        if (mCallback != null) {

            mCallback.onDialogButtonCallback();
        }
        dismiss();
    }

    @Override
    void onBackPressListener() {

        if (mCallback != null) {
            mCallback.onDismiss();
        }
        dismiss();

    }

    @Override
    boolean canBeExitByUser() {
        // True, so the back key reaches onBackPressListener and reports onDismiss.
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_location_permission;
    }
}
