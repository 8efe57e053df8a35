/*
 * Gives dialogs a shared lifecycle. onCreateView removes the title bar and applies the subclass's
 * cancel policy. It then inflates the subclass layout, wires the optional exit and blue-button
 * views, and calls the hooks in the order beforeInit, init, afterInit. onStart stretches the
 * window to full width. show adds the fragment through a transaction guarded by an isShowing flag,
 * which onDismiss clears, so a second show while visible is ignored.
 */
package com.galtarel.shamir.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.Logger;

/**
 * Basic DialogFragment which contains general features
 */

public abstract class BaseDialogFragment extends DialogFragment {

    private ImageView mImgExit;
    protected TextView mTvDialogMessage;
    protected TextView mTvDialogTitle;
    protected TextView mTvDialogBlueButton;
    /**
     * Set to true only after the transaction commits without error, and reset to false in
     * onDismiss.
     */
    private boolean isShowing = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The subclass policy is applied to both the fragment and its dialog, while a touch
            // outside never cancels in either case.
            boolean canBeExist = canBeExitByUser();
            setCancelable(canBeExist);
            getDialog().setCancelable(canBeExist);
            getDialog().setCanceledOnTouchOutside(false);
        }
        beforeInit();
        // setLayout returns a layout resource id, inflated without attaching because the fragment
        // attaches the returned view itself.
        View view = inflater.inflate(setLayout(), container, false);
        // Base views are wired before init, so subclasses can already use the protected TextViews
        // inside init.
        initBaseDialogFeatures(view);
        init(view);
        afterInit();


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window is sized to full width with wrapped-content height.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        //On click to "back" button
        if (canBeExitByUser()) {
            setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key is consumed on both down and up events, so the default cancel
                    // never runs, and the subclass callback fires once, on ACTION_UP.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            onBackPressListener();
                        }
                        return true;
                    }
                    // Any other key falls through to the dialog's normal handling.
                    return false;
                }
            });
        }
        return dialog;
    }


    protected void openKeyboard() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }


    /**
     * Each view is optional: if the layout lacks the id, the field stays null and no listener is
     * set, so subclasses must null-check the protected fields.
     */
    private void initBaseDialogFeatures(View view) {
        mImgExit = (ImageView) view.findViewById(R.id.imgExit);
        mTvDialogMessage = (TextView) view.findViewById(R.id.tv_base_dialog_message);
        mTvDialogTitle = (TextView) view.findViewById(R.id.base_dialog_title);
        mTvDialogBlueButton = (TextView) view.findViewById(R.id.tvAppBlueButton);

        if (mImgExit != null) {
            mImgExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onDialogExitClickListener();

                }
            });
        }

        if (mTvDialogBlueButton != null) {
            mTvDialogBlueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onDialogBlueButtonClickListener();
                }
            });
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        setShowing(false);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A repeated call while the flag is set returns at once, so the same fragment is not added
        // twice.
        if (isShowing) {
            // dialog is already showing
            return;
        } else {
            try {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, tag);
                // commitAllowingStateLoss lets the add go through even after the host has saved
                // its state. If the transaction throws IllegalStateException, it is logged and the
                // flag stays false, so a later show can retry.
                transaction.commitAllowingStateLoss();
                isShowing = true;
            } catch (IllegalStateException e) {

                Logger.Log("FragmentTransaction Exception " + e);

            }
        }
    }

    abstract void beforeInit();

    abstract void init(View view);

    abstract void afterInit();

    abstract void onDialogExitClickListener();

    abstract void onDialogBlueButtonClickListener();

    abstract void onBackPressListener();

    /**
     * Returning true makes the dialog cancelable and routes the back key to onBackPressListener.
     */
    abstract boolean canBeExitByUser();

    abstract int setLayout();

    public boolean isShowing() {
        return isShowing;
    }

    private void setShowing(boolean showing) {
        isShowing = showing;
    }

    /**
     * super is not called, so the fragment writes none of its own state into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
