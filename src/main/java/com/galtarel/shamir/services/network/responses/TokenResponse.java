package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Session of a signed-in user, from sign-up, login and the token refresh.
 */
public class TokenResponse {

    @SerializedName("authToken")
    private String mAuthToken;

    @SerializedName("refreshToken")
    private String mRefreshToken;

    @SerializedName("userId")
    private String mUserId;

    /**
     * True once the user has been through onboarding (the questionnaire is filled).
     */
    @SerializedName("isOnBoard")
    private boolean mIsOnBoard;

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isOnBoard() {
        return mIsOnBoard;
    }
}
