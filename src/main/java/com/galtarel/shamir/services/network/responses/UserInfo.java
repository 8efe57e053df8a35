/*
 * Gson model of the user payload: personal info, meeting data and a nested trackingInformation
 * object. The nested class is private, so its lists and counters are reached only through the
 * getters here. Those getters return null or -1 when trackingInformation is missing.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.objects.BarData;

import java.util.List;

public class UserInfo {

    @SerializedName("trackingInformation")
    private DataCollections mDataCollections;

    @SerializedName("personalInfo")
    private PersonalInfo mPersonalnfo;

    @SerializedName("meetingData")
    private MeetingDataResponse meetingData;

    public MeetingDataResponse getMeetingData() {
        return meetingData;
    }

    public PersonalInfo getPersonalInfo() {
        return mPersonalnfo;
    }

    public List<BarData> getActivities() {
        return mDataCollections != null ? mDataCollections.mActivities : null;
    }


    public List<BarData> getExposure() {
        return mDataCollections != null ? mDataCollections.mExposures : null;
    }


    /**
     * -1 means there is no trackingInformation object. A present object without a timeOfTracking
     * key gives 0, so callers can tell the two cases apart.
     */
    public int getTimeOfTracking() {
        return mDataCollections != null ? mDataCollections.mTimeOfTracking : -1;
    }


    public int getTimeLeft() {
        return mDataCollections != null ? mDataCollections.mTimeLeft : -1;
    }

    /**
     * Delegates to PersonalInfo. The result is null when personalInfo is absent or its push list
     * is missing or empty.
     */
    public PushNotificationInfo getPushNotificationInfo() {
        return mPersonalnfo != null ? mPersonalnfo.getPushNotificationInfo() : null;
    }

    private class DataCollections {

        @SerializedName("activities")
        private List<BarData> mActivities;

        @SerializedName("exposures")
        private List<BarData> mExposures;

        @SerializedName("timeOfTracking")
        private int mTimeOfTracking;

        @SerializedName("remainingTimeForCollectionInDays")
        private int mTimeLeft;
    }
}
