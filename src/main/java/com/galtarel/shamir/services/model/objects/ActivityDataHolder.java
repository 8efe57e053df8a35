/*
 * Groups the user's activities into four lists by kind: driving, walking, running and biking. The
 * constructor stores the caller's list references, and each getter returns the same list it was
 * given.
 */
package com.galtarel.shamir.services.model.objects;

import java.util.List;

public class ActivityDataHolder {

    private List<UserActivity> mDrivingData;
    private List<UserActivity> mWalkingData;
    private List<UserActivity> mRunningData;
    private List<UserActivity> mBikingData;

    /**
     * Arguments go in the order driving, walking, running, biking; passing them in another order
     * would file activities under the wrong kind.
     */
    public ActivityDataHolder(List<UserActivity> mDrivingData, List<UserActivity> mWalkingData, List<UserActivity> mRunningData, List<UserActivity> mBikingData) {
        this.mDrivingData = mDrivingData;
        this.mWalkingData = mWalkingData;
        this.mRunningData = mRunningData;
        this.mBikingData = mBikingData;
    }

    public List<UserActivity> getDrivingData() {
        return mDrivingData;
    }

    public List<UserActivity> getWalkingData() {
        return mWalkingData;
    }

    public List<UserActivity> getRunningData() {
        return mRunningData;
    }

    public List<UserActivity> getBikingData() {
        return mBikingData;
    }

    @Override
    public String toString() {
        return "DataHolder{" +
                "mDrivingData=" + mDrivingData +
                ", mWalkingData=" + mWalkingData +
                ", mRunningData=" + mRunningData +
                ", mBikingData=" + mBikingData +
                '}';
    }
}
