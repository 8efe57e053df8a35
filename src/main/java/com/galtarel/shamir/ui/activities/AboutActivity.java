package com.galtarel.shamir.ui.activities;

import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.BuildConfig;
import com.galtarel.shamir.R;

/**
 * The about screen of the menu: the app version, and the ways to the terms of use, the privacy
 * policy and the feedback screen.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int setLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.about_screen_title));
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.about_screen_version, BuildConfig.VERSION_NAME));
        findViewById(R.id.tvTermsOfUse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsOfUserActivity();
            }
        });
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivatePolicyActivity();
            }
        });
        findViewById(R.id.tvFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FeedbackActivity.getIntent(AboutActivity.this));
            }
        });
    }

    @Override
    protected void afterInit() {
    }
}
