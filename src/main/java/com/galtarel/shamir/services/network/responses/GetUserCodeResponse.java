package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The user's personal code, shown to a store.
 */
public class GetUserCodeResponse {

    @SerializedName("userCode")
    private String mUserCode;

    public String getUserCode() {
        return mUserCode;
    }
}
