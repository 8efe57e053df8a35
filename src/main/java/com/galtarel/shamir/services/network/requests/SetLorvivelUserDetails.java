package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Links the app user to the SDK user. The phone number is null for an anonymous SDK user.
 */
public class SetLorvivelUserDetails {
    @SerializedName("authToken")
    private String mAuthToken;

    @SerializedName("lorvivelAccessToken")
    private String mLorvivelAccessToken;

    @SerializedName("lorvivelUserId")
    private String mLorvivelUserId;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public void setLorvivelAccessToken(String lorvivelAccessToken) {
        mLorvivelAccessToken = lorvivelAccessToken;
    }

    public void setLorvivelUserId(String lorvivelUserId) {
        mLorvivelUserId = lorvivelUserId;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }
}
