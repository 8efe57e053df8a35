package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.objects.AppConfiguration;

/**
 * Envelope of every answer: the result, or an error with its code (708 is an expired auth
 * token), and the app configuration the server may add to a good answer.
 */
public class BaseResponse<T> {

    @SerializedName("result")
    private T mResult;

    @SerializedName("error")
    private ErrorResponse mErrorResponse;

    @SerializedName("appConfiguration")
    private AppConfiguration mAppConfiguration;

    public T getResult() {
        return mResult;
    }

    public ErrorResponse getErrorResponse() {
        return mErrorResponse;
    }

    public AppConfiguration getAppConfiguration() {
        return mAppConfiguration;
    }

    public static class ErrorResponse {

        @SerializedName("code")
        private int mCode;

        @SerializedName("errorMessage")
        private String mErrorMessage;

        public int getCode() {
            return mCode;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }
    }
}
