/*
 * Shows the user's code fetched from the server, an info text set through
 * GeneralMethods.addAppNameToString, and a Find Store link. beforeInit blocks the UI and afterInit
 * starts the request. Every callback path, whether success, failure or invalid token, calls
 * showUI, so the screen is unblocked whatever the outcome.
 */
package com.galtarel.shamir.ui.fragments.myCode;

import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.FirebaseAnalyticsManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.ui.activities.FindStoreActivity;
import com.galtarel.shamir.ui.fragments.BaseFragment;
import com.galtarel.shamir.utils.GeneralMethods;

public class MyCodeAfterReportFragment extends BaseFragment{

    private TextView mTvFindStore;
    private TextView mTvCode;
    private TextView mTvInfo;

    @Override
    protected void beforeInit() {
        blockUI();
    }

    @Override
    protected void init(View layoutView) {
        mTvFindStore = layoutView.findViewById(R.id.tvFindStore);
        mTvCode = layoutView.findViewById(R.id.tvCode);
        mTvInfo = layoutView.findViewById(R.id.tvInfo);
    }

    @Override
    protected void afterInit() {
        GeneralMethods.addAppNameToString(getActivity(), mTvInfo, R.string.my_code_after_report_text);
        getCodeFromWs();
        mTvFindStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store finder with the source label "from my code" and logs the menu
                // event.
                startActivity(FindStoreActivity.getIntent(getActivity(),"from my code"));
                FirebaseAnalyticsManager.getInstance().logEvent("Menu","Code","FindStore");
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_my_code_after_report;
    }


    private void getCodeFromWs(){
        RequestsManager.getInstance().getUserCode(new OnRequestManagerResponseListener<GetUserCodeResponse>() {
            @Override
            public void onRequestSucceed(GetUserCodeResponse pResponse) {
                // A missing response or a null code counts as a failure and shows the same error
                // dialog as a failed request.
                if (pResponse != null && pResponse.getUserCode() != null){
                    mTvCode.setText(pResponse.getUserCode());
                }else {
                    showErrorDialog();
                }
                // Called after either branch so the UI blocked in beforeInit is always released on
                // success.
                showUI();
            }

            @Override
            public void onRequestFailed(String pMessage) {
                showErrorDialog();
                showUI();
            }

            @Override
            public void onInvalidToken() {
                // An invalid token is handled here like any other failure.
                showErrorDialog();
                showUI();
            }
        });
    }
}
