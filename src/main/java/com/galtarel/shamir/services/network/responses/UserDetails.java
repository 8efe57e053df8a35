package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

public class UserDetails {

    @SerializedName("personalInfo")
    private PersonalInfo mPersonalInfo;

    public PersonalInfo getPersonalInfo() {
        return mPersonalInfo;
    }
}
