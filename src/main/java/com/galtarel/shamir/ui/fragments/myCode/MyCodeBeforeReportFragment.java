/*
 * Shows a static info screen whose text is a string resource passed through
 * GeneralMethods.addAppNameToString; unlike the after-report screen, it makes no network call and
 * blocks no UI.
 */
package com.galtarel.shamir.ui.fragments.myCode;

import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.fragments.BaseFragment;
import com.galtarel.shamir.utils.GeneralMethods;

public class MyCodeBeforeReportFragment extends BaseFragment {

    private TextView mTvInfo;
    @Override
    protected int setLayout() {
        return R.layout.fragment_my_code_before_report;
    }

    @Override
    protected void beforeInit() {

    }

    @Override
    protected void init(View layoutView) {
        mTvInfo = layoutView.findViewById(R.id.tvInfo);
    }

    @Override
    protected void afterInit() {
        GeneralMethods.addAppNameToString(getActivity(), mTvInfo, R.string.my_code_before_report_text);
    }
}
