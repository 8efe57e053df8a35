/*
 * Shows the details screen for one item type. beforeInit reads the "type" extra, opens a Realm
 * instance and looks up the matching bar data model; init finds the text and image views;
 * afterInit fills those views from the model. The Realm instance is held in a field until
 * onDestroy closes it. When no model matches, the collapsing toolbar is not set and the views keep
 * their layout contents. Pause and resume are reported to static hooks on ShamirApplication.
 */
package com.galtarel.shamir.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import io.realm.Realm;

/**
 * this activity is designed to show the details of the exposure types that is clicked in the home screen.
 */
public class DetailsActivity extends BaseActivity {

    /**
     * Extra key shared by newIntent and getIntentExtras, so both sides must use this constant.
     */
    public static final String TYPE = "type";

    private TextView mTvDetailText;
    private ImageView mImgMain;

    private Realm realm;

    private String strType = "";
    private RealmBarDataModel mBarDataModel = null;

    /**
     * Builds the launch intent carrying the type string that beforeInit later uses for the Realm
     * lookup.
     */
    public static Intent newIntent(Context context, String type) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra(TYPE, type);
        return intent;
    }

    @Override
    protected void beforeInit() {

        overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_exit_to_left);

        realm = Realm.getDefaultInstance();
        getIntentExtras();

        // getIntentExtras must run first, or the lookup uses the initial empty type instead of the
        // one the caller passed.
        mBarDataModel = RealmHelper.getInstance().getBarDataModelByType(realm, strType);

        if (mBarDataModel != null) {
            setSimpleCollapseToolbar(mBarDataModel.getTypeName());
        }

    }

    private void getIntentExtras() {
        Intent intent = getIntent();
        // Each part of the chain is checked before reading, so a missing intent, bundle or key
        // leaves strType at its initial value.
        if (intent != null && intent.getExtras() != null && intent.hasExtra(TYPE)) {
            strType = intent.getExtras().getString(TYPE);
        }
    }

    @Override
    protected void init() {
        mTvDetailText = (TextView) findViewById(R.id.detail_text);
        mImgMain = (ImageView) findViewById(R.id.detail_image);
    }

    @Override
    protected void afterInit() {
        if (mBarDataModel != null) {

            mBarDataModel.isExposureType();

            // The transition name comes from the type name, so a shared-element transition from
            // the caller can match this app bar by that name.
            ViewCompat.setTransitionName(findViewById(R.id.appBar), mBarDataModel.getTypeName());

            // A resource id of 0 is treated as no image, so the layout's own image is left in
            // place.
            if (mBarDataModel.getDetailsImage() != 0) {
                mImgMain.setImageResource(mBarDataModel.getDetailsImage());
            }

            mTvDetailText.setText(GeneralMethods.nullCheck(mBarDataModel.getDetailsText()));
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_details;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow goes through onBackPressed, and super still runs and supplies the return
        // value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        ShamirApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShamirApplication.activityResumed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in beforeInit; the null check covers a destroy that happens
        // before beforeInit assigned it.
        if (realm != null) {
            realm.close();
        }
    }
}
