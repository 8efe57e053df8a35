package com.galtarel.shamir.ui.activities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.ui.adapters.ReportAdapter;
import com.galtarel.shamir.ui.interfaces.IReportAdapterCallback;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.helpers.RealmHelper;

/**
 * The user's report ("my analysis"): name and personal code, then the bars that are important to
 * check and those good to check, as stored in Realm. A bar's arrow opens its details; the header's
 * contact button asks for the user's phone.
 */
public class ReportNewActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    @Override
    protected int setLayout() {
        return R.layout.activity_report_new;
    }

    @Override
    protected void beforeInit() {
        setSimpleToolbar(getString(R.string.my_analysis));
    }

    @Override
    protected void init() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rvReport);
        findViewById(R.id.tvContactMe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScheduleEnterPhoneActivity(Constants.FROM_REPORT_ACTIVITY_HEADER);
            }
        });
    }

    @Override
    protected void afterInit() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new ReportAdapter(this,
                RealmHelper.getInstance().getGoodToCheckBarDataResults(getRealm()),
                RealmHelper.getInstance().getImportantToCheckBarDataResults(getRealm()),
                DataModelProviderImpl.getInstance().getPersonalInfo(),
                RealmHelper.getInstance().getPersonalCode(getRealm()),
                new IReportAdapterCallback() {
                    @Override
                    public void onArrowClick(String reportId) {
                        startActivity(DetailsActivity.newIntent(ReportNewActivity.this, reportId));
                    }
                }));
    }
}
