/*
 * Shows a fixed report-ready layout with no per-view setup, and forwards button presses to a
 * parcelable callback taken from the arguments. The exit control and back press call onDismiss,
 * and the blue button calls onDialogButtonCallback. Each then dismisses the dialog whether or not
 * a callback was supplied.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;

public class ReportReadyDialogFragment extends BaseDialogFragment {

    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;

    public static ReportReadyDialogFragment newInstance(I_DialogFragmentCallback callback) {
        ReportReadyDialogFragment fragment = new ReportReadyDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void beforeInit() {
        Bundle bundle = getArguments();
        // A missing bundle or key leaves callback null, which every handler below checks before
        // calling it.
        if (bundle != null) {
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
        }
    }

    @Override
    void onDialogExitClickListener() {
        if (callback != null)
            callback.onDismiss();
        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {
        if (callback != null)
            callback.onDialogButtonCallback();
        dismiss();
    }

    @Override
    void onBackPressListener() {
        if (callback != null)
            callback.onDismiss();
        dismiss();
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_report_ready;
    }

    @Override
    void init(View mContentView) {
    }

    @Override
    void afterInit() {
    }

    @Override
    boolean canBeExitByUser() {
        return true;
    }

}
