/*
 * Base for the app's fragments: it inflates the subclass layout, runs the subclass setup hooks in
 * a fixed order, and forwards common UI actions to the host activity. onCreateView inflates the
 * layout from setLayout, then runs beforeInit, then init with the inflated view, then afterInit.
 * After that it runs the initBaseFragment hook when both the view and the activity exist. The
 * delegating helpers cast the host to BaseActivity and do nothing, or return false or null, when
 * the fragment is detached or the host is another activity. getRealm works only under
 * MainActivity.
 */
package com.galtarel.shamir.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.activities.MainActivity;

import io.realm.Realm;

public abstract class BaseFragment extends Fragment {

    protected View mContentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //The order is important
        initBaseMethods();
        // Inflation must come first because setInitializeMethods runs the subclass hooks only when
        // there is a non-null view, and init receives that view.
        mContentView = setContentView();
        setInitializeMethods();
        if (mContentView != null && getActivity() != null) {
            initBaseFragment();
        }
        return mContentView;
    }


    private void initBaseMethods() {

    }

    /**
     * The container from onCreateView is not used: the layout is inflated with a null parent, so
     * the root's XML layout params are dropped and replaced with MATCH_PARENT LinearLayout params.
     * An exception or a missing activity yields null, which makes onCreateView return no view and
     * skips the hooks.
     */
    private View setContentView() {

        try {
            int layout = setLayout();
            if (getActivity() != null) {
                View view = getActivity().getLayoutInflater().inflate(layout, null);
                if (view != null) {
                    LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    view.setLayoutParams(viewParams);
                    return view;
                }
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * It inflates only when no view exists yet, so a second call reruns beforeInit, init and
     * afterInit on the same view.
     */
    public void setInitializeMethods() {
        if (mContentView == null) {
            mContentView = setContentView();
        }
        if (mContentView != null) {
            beforeInit();
            init(mContentView);
            afterInit();
        }
    }

    protected abstract void beforeInit();

    protected abstract void init(View mContentView);

    protected abstract void afterInit();

    protected abstract int setLayout();


    /**
     * Empty hook for subclasses, called after the setup chain only when both a view and an
     * activity exist.
     */
    protected void initBaseFragment() {

    }

    protected void toast(String message) {
        // Each delegate repeats this check: a detached fragment, or a host that is not a
        // BaseActivity, turns the call into a silent no-op.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).toast(message);
        }
    }

    protected boolean isPlayServiceAvailable() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).isPlayServiceAvailable();
        }
        return false;
    }

    protected void showErrorDialog() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showErrorDialog();
        }
    }

    protected void showErrorDialog(String errorMessage) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showErrorDialog(errorMessage);
        }
    }

    protected void blockUI(String message) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).blockUI(message);
        }
    }

    /**
     * Same as blockUI(String), with the please_wait string as the message.
     */
    protected void blockUI() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).blockUI(getString(R.string.please_wait));
        }
    }

    protected void showUI() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showUI();
        }
    }

    protected void logout() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).logout();
        }
    }

    protected void openTermsOfUserActivity() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openTermsOfUserActivity();
        }
    }

    protected void openPrivatePolicyActivity() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openPrivatePolicyActivity();
        }
    }

    protected void hideKeyboard() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideKeyboard();
        }
    }

    protected Realm getRealm() {
        // Only MainActivity supplies a Realm; under any other host, or when detached, callers get
        // null and must handle it.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getRealm();
        }
        return null;
    }


    /**
     * Empty hook that subclasses may override.
     */
    public void refreshFragment() {

    }

    protected void createRecycleViewDivider(RecyclerView mRecyclerView, @DimenRes int dimension, @ColorRes int resColor) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).createRecycleViewDivider(mRecyclerView, dimension, resColor);
        }
    }

    public void openEditTextActivityForResults(Fragment fragment, String strText, int requestCode, int inputBaseType, @StringRes int titleResId, @StringRes int hintResId
            , int minHeight) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openEditTextActivityForResults(fragment, strText, requestCode, inputBaseType, titleResId, hintResId, minHeight);
        }
    }

    public void openEditTextActivityForResults(String strText, int requestCode, int inputBaseType, @StringRes int titleResId, @StringRes int hintResId
            , int minHeight) {
        // Delegates to the seven-argument overload with the fragment set to null.
        openEditTextActivityForResults(null, strText, requestCode, inputBaseType, titleResId, hintResId, minHeight);
    }

    public void openEditTextMultiLinesActivityForResults(String strText, int requestCode, @StringRes int titleResId, @StringRes int hintResId
            , int minHeight) {
        // Fixes the input type to text with the multi-line flag combined by bitwise OR, e.g.
        // TYPE_CLASS_TEXT 1 | TYPE_TEXT_FLAG_MULTI_LINE 131072 gives 131073.
        openEditTextActivityForResults(strText, requestCode, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, titleResId, hintResId, minHeight);
    }

    public void openEditTextMultiLinesFromFragmentActivityForResults(Fragment fragment, String strText, int requestCode, @StringRes int titleResId, @StringRes int hintResId
            , int minHeight) {
        // Unlike the overload above, this passes the fragment to BaseActivity's own multi-line
        // method instead of building the input type here.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openEditTextMultiLinesFromFragmentActivityForResults(fragment, strText, requestCode, titleResId, hintResId, minHeight);
        }
    }

    protected String getEditTextActivityStringResults(Intent data) {
        // Callers must handle null, which is returned whenever the host is missing or is not a
        // BaseActivity.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).getEditTextActivityStringResults(data);
        }
        return null;
    }
}
