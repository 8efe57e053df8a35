/*
 * Holds one tracked activity with its start and end locations and epoch times, mapped to JSON by
 * Gson. The kind is held in memory only. The location getters return JSON text of the location
 * rather than the UserLocation object, while the setters take UserLocation objects.
 */
package com.galtarel.shamir.services.model.objects;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class UserActivity {

    @SerializedName("locationStart")
    private UserLocation mUserLocationStart;

    @SerializedName("locationEnd")
    private UserLocation mUserLocationEnd;


    /**
     * Marked transient, so Gson neither writes nor reads it, and the kind must be set through
     * setType after parsing.
     */
    private transient String mType;

    @SerializedName("epochEnd")
    private long mEndTime;

    @SerializedName("epochStart")
    private long mStartTime;


    /**
     * Creates a new Gson on each call and serializes the start location as a JSON object with
     * latitude and longitude keys.
     */
    public String getUserLocationStart() {
        return new Gson().toJson(mUserLocationStart, UserLocation.class);
    }

    public void setUserLocationStart(UserLocation userLocationStart) {
        this.mUserLocationStart = userLocationStart;
    }

    public String getUserLocationEnd() {
        return new Gson().toJson(mUserLocationEnd, UserLocation.class);
    }

    public void setUserLocationEnd(UserLocation userLocationEnd) {
        this.mUserLocationEnd = userLocationEnd;
    }

    public String getType() {
        return mType;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public void setStartTime(long startTime) {

        this.mStartTime = startTime;
    }

    @Override
    public String toString() {
        // The text opens with a comma right after the brace, since the first field also carries a
        // leading ", ".
        return "UserActivity{" +
                ", mType='" + mType + '\'' +
                ", mEndTime=" + mEndTime +
                ", mStartTime=" + mStartTime +
                ", mLocationStart=" + mUserLocationStart +
                ", mLocationEnd=" + mUserLocationEnd +
                '}';
    }
}
