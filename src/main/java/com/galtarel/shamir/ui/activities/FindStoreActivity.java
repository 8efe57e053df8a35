/*
 * Hosts the store-finder fragment. It reads an optional "whereFrom" string from the launch intent
 * and passes it on unchanged in the fragment's argument bundle, placing FindStoreFragment in the
 * activity's body frame.
 */
package com.galtarel.shamir.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.fragments.FindStoreFragment;
import com.galtarel.shamir.utils.FragmentSwapper;

/**
 * this activity shows the "find a store" screen.
 */
public class FindStoreActivity extends BaseActivity {

    private String mWhereFrom = null;

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.find_a_store));
        // Must run before init, which copies mWhereFrom into the fragment arguments.
        getIntentExtras();

    }

    private void getIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mWhereFrom = intent.getExtras().getString("whereFrom", null);
        }
    }

    @Override
    protected void init() {
        Bundle bundle = new Bundle();
        // Null is passed on when the caller gave no origin, so the fragment receives the key with
        // no value.
        bundle.putString("whereFrom", mWhereFrom);

        FragmentSwapper fragmentSwapper = new FragmentSwapper(getSupportFragmentManager());
        fragmentSwapper.swapToFragment(FindStoreFragment.class, bundle, R.id.frameBodyFindStore, false);
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected int setLayout() {
        return R.layout.activity_find_a_store;
    }

    /**
     * comeFrom is stored under the same "whereFrom" key that getIntentExtras reads back.
     */
    public static Intent getIntent(Activity activity, String comeFrom) {
        Intent intent = new Intent(activity, FindStoreActivity.class);
        intent.putExtra("whereFrom", comeFrom);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
