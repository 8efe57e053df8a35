/*
 * Reusable loading overlay: a FrameLayout that inflates fragment_loading into itself and exposes
 * its progress bar, message text and container background. Every constructor calls init, so the
 * three child references are set before any setter can run.
 */
package com.galtarel.shamir.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtarel.shamir.R;

public class LoadingView extends FrameLayout {

    private FrameLayout mContainer;
    private ProgressBar mProgressBar;
    private TextView mText;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates with this view as root, so the layout's children attach here; the lookups must
     * follow inflation or they find nothing.
     */
    public void init() {
        inflate(getContext(), R.layout.fragment_loading, this);
        mContainer = (FrameLayout) findViewById(R.id.progress_view_container);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar_view);
        mText = (TextView) findViewById(R.id.error_text);
    }

    public void setText(String str) {
        mText.setText(str);
    }

    public void toggleProgressBarVisibility(boolean isVisible) {
        mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden overlay takes no layout space.
     */
    public void toggleViewVisibility(boolean isVisible) {
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Overridden to color the inner container instead of this outer frame.
     */
    @Override
    public void setBackgroundColor(int color) {
        mContainer.setBackgroundColor(color);
    }
}
