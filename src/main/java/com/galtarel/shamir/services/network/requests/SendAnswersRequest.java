/*
 * Body for sendAnswers: an auth token with home and office screen percentages; the ints are always
 * written, so 0 is sent rather than omitted.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class SendAnswersRequest {
    @SerializedName("homeScreenPercentage")
    private int mHome;
    @SerializedName("officeScreenPercentage")
    private int mOffice;
    @SerializedName("authToken")
    private String mToken;

    public SendAnswersRequest(String token, int home, int office) {
        mHome = home;
        mOffice = office;
        mToken = token;
    }
}
