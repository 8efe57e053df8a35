/*
 * Keeps one process-wide cache of the signed-in user's exposure bars, activity bars, tracking time
 * and personal info. fetchUserData requests UserInfo through RequestsManager, stores it with
 * setData and only then calls the listener, so listeners can read the getters at once. Screens
 * read the cached lists through getDataByType or getBarDataArrayList and filter them with
 * removeEmptyData.
 */
package com.galtarel.shamir.services.model;

import android.support.annotation.Nullable;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.model.objects.BarData;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.PersonalInfo;
import com.galtarel.shamir.services.network.responses.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DataModelProviderImpl implements DataModelProvider {

    private PersonalInfo mPersonalInfo;

    public PersonalInfo getPersonalInfo() {
        return mPersonalInfo;
    }

    public interface OnDataRetrievedListener {
        void onDataRetried(UserInfo userInfo);

        void onFailed(String mMessage);

        void onInvalidToken();
    }

    private List<BarData> mExposures = new ArrayList<>();
    private List<BarData> mActivities = new ArrayList<>();
    private float mTimeOfTracking = 0;
    private static DataModelProviderImpl mDataModelProviderImpl;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static DataModelProviderImpl getInstance() {
        if (mDataModelProviderImpl == null)
            mDataModelProviderImpl = new DataModelProviderImpl();
        return mDataModelProviderImpl;
    }

    /**
     * Returns a fresh list holding activities first, then exposures. For example, 2 activities and
     * 3 exposures give 5 items, with the activities at indices 0 and 1. Adding to or removing from
     * the result leaves the cached lists unchanged.
     */
    public ArrayList<BarData> getBarDataArrayList() {
        ArrayList<BarData> barDataArrayList = new ArrayList<>();
        barDataArrayList.addAll(mActivities);
        barDataArrayList.addAll(mExposures);
        return barDataArrayList;
    }

    private DataModelProviderImpl() {
    }

    /**
     * Only the two lists are reset; tracking time and personal info keep their last values.
     */
    public void clearData() {
        mExposures = new ArrayList<>();
        mActivities = new ArrayList<>();
    }

    public void setData(UserInfo userInfo) {
        mExposures = userInfo.getExposure();
        mActivities = userInfo.getActivities();
        mTimeOfTracking = userInfo.getTimeOfTracking();
        mPersonalInfo = userInfo.getPersonalInfo();
    }

    public float getTimeOfTracking() {
        return mTimeOfTracking;
    }

    @Override
    @Nullable
    public List<BarData> getDataByType(int dataType) {
        // Type 0 returns the exposure list and type 1 the activity list; any other value gets a
        // new empty list.
        switch (dataType) {
            case 0: // exposure
                return mExposures;

            case 1: // activity
                return mActivities;
        }

        return new ArrayList<>();
    }

    @Override
    public List<BarData> removeEmptyData(List<BarData> activities) {
        // Keeps only bars whose percentage is above zero, in their original order. Zero or
        // negative bars are dropped, and a null list throws NullPointerException.
        List<BarData> noEmptyData = new ArrayList<>();
        for (BarData barData : activities
                ) {
            if (barData.getPercentage() > 0)
                noEmptyData.add(barData);
        }
        return noEmptyData;
    }

    public void fetchUserData(final OnDataRetrievedListener onDataRetrievedListener) {
        if (ShamirApplication.isNetworkAvailable()) {
            RequestsManager.getInstance().getUserInfo(new OnRequestManagerResponseListener<UserInfo>() {
                @Override
                public void onRequestSucceed(UserInfo userInfo) {
                    setData(userInfo);
                    onDataRetrievedListener.onDataRetried(userInfo);
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    onDataRetrievedListener.onFailed(errorMessage);
                }

                @Override
                public void onInvalidToken() {
                    onDataRetrievedListener.onInvalidToken();
                }
            });
        } else {
            // With no network, no request is made and the listener fails at once with the
            // localized no_internet message.
            onDataRetrievedListener.onFailed(ShamirApplication.getContext().getString(R.string.no_internet));
        }
    }

    public void setPersonalInfo(PersonalInfo personalInfo) {
        mPersonalInfo = personalInfo;
    }
}
