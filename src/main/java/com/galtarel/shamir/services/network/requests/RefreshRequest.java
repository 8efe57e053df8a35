/*
 * Body for refreshToken; the token goes under refreshToken, not authToken like the other bodies.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class RefreshRequest extends BaseRequest{

    @SerializedName("refreshToken")
    private String mRefreshToken;

    public RefreshRequest(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }
}
