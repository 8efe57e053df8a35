/*
 * Body for updateEndUserDetails: an auth token plus a PersonalInfoRequest written as the nested
 * personalInfo object; that type is imported from the responses package.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.network.responses.PersonalInfoRequest;

public class UpdateUserDetails {
    @SerializedName("authToken")
    private String mAuthToken;

    @SerializedName("personalInfo")
    private PersonalInfoRequest mPersonalInfo;

    public UpdateUserDetails(String authToken, PersonalInfoRequest personalInfo) {
        mAuthToken = authToken;
        mPersonalInfo = personalInfo;
    }
}
