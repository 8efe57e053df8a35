/*
 * Builds a JSON body holding an auth token and one list of UserActivity entries per activity kind:
 * driving, walking, biking and running.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.objects.UserActivity;

import java.util.List;

public class EmitActivitiesRequest {
    @SerializedName("authToken")
    private String mToken;
    @SerializedName("driving")
    private List<UserActivity> mDriving;
    @SerializedName("walking")
    private List<UserActivity> mWalking;
    @SerializedName("biking")
    private List<UserActivity> mBiking;
    @SerializedName("running")
    private List<UserActivity> mRunning;

    /**
     * Parameters come in the order driving, walking, running, biking, unlike the field order, so
     * callers must pass running before biking; a null list is left out under Gson's default
     * settings.
     */
    public EmitActivitiesRequest(String token, List<UserActivity> driving, List<UserActivity> walking, List<UserActivity> running, List<UserActivity> biking) {
        mToken = token;
        mDriving = driving;
        mWalking = walking;
        mBiking = biking;
        mRunning = running;
    }
}
