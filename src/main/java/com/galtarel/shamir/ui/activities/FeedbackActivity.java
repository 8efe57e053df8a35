/*
 * Feedback screen with a single contact button. beforeInit sets the toolbar title, init wires the
 * button to GeneralMethods.sendFeedbackEmail, and the toolbar home arrow finishes the activity.
 */
package com.galtarel.shamir.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

/**
 * the activity who controls the Feedback screen..
 */
public class FeedbackActivity extends BaseActivity {


    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.feedback));
    }

    @Override
    protected void init() {
        findViewById(R.id.contact_us_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralMethods.sendFeedbackEmail(FeedbackActivity.this);
            }
        });
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected int setLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity directly rather than going through onBackPressed; super still
        // runs and supplies the return value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static factory taking the calling activity. It is an overload, separate from the instance
     * getIntent inherited from Activity.
     */
    public static Intent getIntent(final Activity activity) {
        return new Intent(activity, FeedbackActivity.class);
    }
}
