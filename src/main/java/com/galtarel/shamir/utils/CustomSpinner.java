package com.galtarel.shamir.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import com.galtarel.shamir.ui.interfaces.OnSpinnerEventsListener;

/**
 * Spinner that tells a listener when its dropdown opens and closes. The dropdown opens through
 * performClick; it has closed when the spinner's window gets the focus back.
 */
public class CustomSpinner extends AppCompatSpinner {

    private OnSpinnerEventsListener mListener;
    private boolean isOpenInitiated = false;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    @Override
    public boolean performClick() {
        isOpenInitiated = true;
        if (mListener != null) {
            mListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (isOpenInitiated && hasWindowFocus) {
            isOpenInitiated = false;
            if (mListener != null) {
                mListener.onSpinnerClosed();
            }
        }
    }

    /**
     * Public so that the widgets holding this spinner can close its dropdown after a pick.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
