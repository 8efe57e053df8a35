package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class IsLiveRequest {
    @SerializedName("authToken")
    private String mAuthToken;

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }
}
