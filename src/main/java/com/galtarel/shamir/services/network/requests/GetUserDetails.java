/*
 * Request body holding only an auth token, shared by getEndUserDetails and getTrackingInformation.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class GetUserDetails {
    @SerializedName("authToken")
    private String mAuthToken;

    public GetUserDetails(String authToken) {
        mAuthToken = authToken;
    }
}
