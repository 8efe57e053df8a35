/*
 * Logout body sending the session token under the key authToken.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class LogoutRequest extends BaseRequest {

    @SerializedName("authToken")
    private String mToken;

    public LogoutRequest(String token) {
        mToken = token;
    }
}
