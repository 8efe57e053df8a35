/*
 * Sets the toolbar title to "my code" and, in afterInit, places MyCodeAfterReportFragment into the
 * body frame. init does nothing, and getIntent is a static factory for launching the screen.
 */
package com.galtarel.shamir.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.fragments.myCode.MyCodeAfterReportFragment;
import com.galtarel.shamir.utils.FragmentSwapper;

/**
 * the activity who controls the my code screen.
 */
public class MyCodeActivity extends BaseActivity {

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.my_code));
    }

    @Override
    protected void init() {

    }

    @Override
    protected void afterInit() {

        FragmentSwapper fragmentSwapper = new FragmentSwapper(getSupportFragmentManager());
        // The fragment is created without an argument bundle, so it gets nothing from this
        // activity.
        fragmentSwapper.swapToFragment(MyCodeAfterReportFragment.class, null, R.id.frameBodyMyCode, false);

    }

    @Override
    protected int setLayout() {
        return R.layout.activity_my_code;
    }

    public static Intent getIntent(Activity activity) {
        return new Intent(activity, MyCodeActivity.class);
    }
}
