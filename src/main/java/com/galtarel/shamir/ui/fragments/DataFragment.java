/*
 * Lists either lifestyle or exposure bar data from Realm in a RecyclerView, chosen by the type
 * passed to newInstance. afterInit builds the list with a vertical spacing decoration, and a row
 * tap opens DetailsActivity for that row's id. A successful result for REQUEST_CODE_ACTIVATION
 * reloads the lifestyle results into the existing adapter.
 */
package com.galtarel.shamir.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.ui.activities.DetailsActivity;
import com.galtarel.shamir.ui.adapters.ExposuresActivityAdapter;
import com.galtarel.shamir.ui.interfaces.I_ExposuresActivityCallback;
import com.galtarel.shamir.ui.views.VerticalSpaceItemDecoration;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import io.realm.RealmResults;

public class DataFragment extends BaseFragment {

    public static final String BAR_DATA = "barData";
    private static final int REQUEST_CODE_ACTIVATION = 10987;
    private RecyclerView mRecyclerView;
    private ExposuresActivityAdapter mExposuresActivityAdapter;

    /**
     * Type 0 selects lifestyle data and any other value selects exposures; initAdapter reads
     * getArguments without a null check, so instances should come from here.
     */
    public static DataFragment newInstance(int dataTypeLifeStyleOrExposure) {
        DataFragment fragment = new DataFragment();
        Bundle args = new Bundle();
        args.putInt("type", dataTypeLifeStyleOrExposure);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_bars_data;
    }

    @Override
    protected void init(View mContentView) {
        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.data_list);
    }

    @Override
    protected void afterInit() {
        initAdapter();
    }

    @Override
    protected void beforeInit() {
    }

    private void initAdapter() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getDimension returns float pixels and the cast truncates, e.g. 7.5 becomes 7.
        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(getActivity(), (int) getResources().getDimension(R.dimen.bar_list_divider_height_space));
        mRecyclerView.addItemDecoration(itemDecoration);
        RealmResults<RealmBarDataModel> barData;
        if (getArguments().getInt("type") == 0) {
            // getRealm returns null unless the host is MainActivity, and that value is handed
            // straight to RealmHelper.
            barData = RealmHelper.getInstance().getLifeStyleBarDataModelResults(getRealm());
        } else {
            barData = RealmHelper.getInstance().getExposureBarDataModelResults(getRealm());
        }
        // A null or empty result only turns off the overscroll effect; the adapter is still built
        // with it.
        if (barData == null || barData.size() == 0) {
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mExposuresActivityAdapter = new ExposuresActivityAdapter(getActivity(), barData, new I_ExposuresActivityCallback() {
            @Override
            public void onRowClick(String id) {

                // The row id from the adapter is passed through unchanged to
                // DetailsActivity.newIntent.
                startActivity(DetailsActivity.newIntent(getActivity(), id));
            }

            // Activation clicks are accepted but have no effect in this fragment.
            @Override
            public void onActivateClick(@NonNull String id) {

            }
        });
        mRecyclerView.setAdapter(mExposuresActivityAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with the activation request code refreshes; other codes fall through the
        // switch. mExposuresActivityAdapter must already exist, which holds once afterInit has
        // run.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ACTIVATION:
                    RealmResults<RealmBarDataModel> barData = RealmHelper.getInstance().getLifeStyleBarDataModelResults(getRealm());
                    mExposuresActivityAdapter.updateAdapter(barData);
                    break;
            }
        }
    }
}
