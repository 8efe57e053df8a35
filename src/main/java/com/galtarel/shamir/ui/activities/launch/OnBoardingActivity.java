package com.galtarel.shamir.ui.activities.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.fragments.OnBoardingFragment;
import com.galtarel.shamir.utils.FragmentSwapper;
import com.galtarel.shamir.utils.SecurePreferences;

/**
 * The tutorial shown after sign-up or login: the four pages of OnBoardingFragment. "Next" turns
 * the page and, on the last one, ends the tutorial, as "skip" does on any page. Then comes the
 * questionnaire, unless it is filled already, and the main screen.
 */
public class OnBoardingActivity extends BaseActivity {

    private static final int PAGES_COUNT = 4;
    private OnBoardingFragment mOnBoardingFragment;
    private int mPosition = 0;

    @Override
    protected int setLayout() {
        return R.layout.activity_on_boarding;
    }

    @Override
    protected void beforeInit() {
    }

    @Override
    protected void init() {
        // The page's buttons exist only once the fragment's view is made, after this screen's
        // own start.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f == mOnBoardingFragment) {
                    setPageButtons(v);
                }
            }
        }, false);
    }

    @Override
    protected void afterInit() {
        mOnBoardingFragment = (OnBoardingFragment) new FragmentSwapper(getSupportFragmentManager())
                .swapToFragment(OnBoardingFragment.class, null, R.id.frameBodyOnBoarding, false);
    }

    private void setPageButtons(View page) {
        mOnBoardingFragment.mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
        page.findViewById(R.id.tvSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnBoarding();
            }
        });
    }

    private void showNextPage() {
        if (mPosition < PAGES_COUNT - 1) {
            mPosition++;
            mOnBoardingFragment.onPageSelected(mPosition);
        } else {
            finishOnBoarding();
        }
    }

    private void finishOnBoarding() {
        SecurePreferences.getInstance().setTutorialShown(true);
        Intent intent = SecurePreferences.getInstance().isQuestionnaireFilled()
                ? MainActivity.getIntent(this, true)
                : new Intent(this, QuestionnaireActivity.class);
        startActivity(intent);
        finish();
    }
}
