/*
 * Styles a test screen with the colors and welcome text from ConfigManager once init has bound the
 * views. Each value is applied only when isValidString accepts it; otherwise the layout default
 * stays.
 */
package com.galtarel.shamir.ui.activities;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.helpers.ConfigManager;

public class TestActivity extends BaseActivity {

    private LinearLayout mLlMain;
    private FrameLayout mFlHeader;
    private TextView mTvWelcomeText;

    @Override
    protected int setLayout() {
        return R.layout.activity_test;
    }

    @Override
    protected void beforeInit() {

    }

    @Override
    protected void init() {
        mLlMain = (LinearLayout) findViewById(R.id.llMain);
        mFlHeader = (FrameLayout) findViewById(R.id.flHeader);
        mTvWelcomeText = (TextView) findViewById(R.id.tvMainText);
    }

    @Override
    protected void afterInit() {
        String msg = ConfigManager.getInstance().getWelcomeMessage();
        String primaryColor = ConfigManager.getInstance().getPrimaryColor();
        String primaryDarkColor = ConfigManager.getInstance().getPrimaryDarkColor();
        String colorAccent = ConfigManager.getInstance().getColorAccent();
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for strings it cannot parse, so isValidString alone does not
        // ensure a usable color.
        if (isValidString(primaryColor)) {
            mLlMain.setBackgroundColor(Color.parseColor(primaryColor));
        }

        if (isValidString(primaryDarkColor)) {
            mFlHeader.setBackgroundColor(Color.parseColor(primaryDarkColor));
        }

        if (isValidString(colorAccent)) {
            mTvWelcomeText.setTextColor(Color.parseColor(colorAccent));
        }

        if (isValidString(msg)) {
            mTvWelcomeText.setText(msg);
        }

    }

}
