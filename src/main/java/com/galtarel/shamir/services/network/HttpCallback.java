/*
 * Turns Retrofit callbacks for calls whose body is wrapped in BaseResponse into three hooks that
 * subclasses implement: a result, an invalid-token signal and an error message. onResponse first
 * splits on the HTTP status: a non-2xx reply is logged and reported as the generic error, while a
 * 2xx body is checked for a server error object before its result is passed on. Error code 708
 * clears the stored token and calls onInvalidToken instead of internalOnError; any other code
 * becomes a localized message. After a result is delivered, an attached AppConfiguration may
 * update the stored upload interval.
 */
package com.galtarel.shamir.services.network;

import android.util.Log;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.model.objects.AppConfiguration;
import com.galtarel.shamir.services.network.responses.BaseResponse;
import com.galtarel.shamir.utils.SecurePreferences;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract class HttpCallback<T> implements Callback<BaseResponse<T>> {
    private static String LOG_TAG = HttpCallback.class.getSimpleName();

    @Override
    public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
        // isSuccessful is true only for HTTP 2xx; a failure the server reports inside a 2xx body
        // still goes through onHttpSuccessfull and is sorted out there.
        if (response.isSuccessful()) {
            Log.d(LOG_TAG, "respons code " + response.code());
            Log.d(LOG_TAG, "respons mes " + response.message());
            Log.d(LOG_TAG, "respons raw " + response.raw().toString());
            onHttpSuccessfull(response.body());
        } else {
            handleHttpError(response);
        }
    }

    @Override
    public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
        // Network failures and Retrofit conversion errors end up here; the Throwable is dropped,
        // so callers only ever see the general_error string.
        internalOnError(ShamirApplication.getContext().getString(R.string.general_error));
    }

    abstract void internalOnResponse(T body);

    abstract void onInvalidToken();

    abstract void internalOnError(String errorMessage);

    private void onHttpSuccessfull(BaseResponse<T> response) {
        if (response.getErrorResponse() != null) {

            int code = response.getErrorResponse().getCode();
            switch (code) {
                // invalid auth token
                case 708:
                    // The token is cleared before onInvalidToken runs, so a handler that reads
                    // SecurePreferences already finds no token.
                    SecurePreferences.getInstance().clearToken();
                    onInvalidToken();
                    break;
                default:
                    internalOnError(getErrorMessage(code));
                    break;
            }
        } else {
            // The result is handed over before the configuration is applied, so internalOnResponse
            // runs even if the configuration update later fails.
            internalOnResponse(response.getResult());
            if (response.getAppConfiguration() != null) {
                onAppConfiguration(response.getAppConfiguration());
            }
        }
    }

    private void onAppConfiguration(AppConfiguration appConfiguration) {
        if (SecurePreferences.getInstance().updateAppConfigVersionIfNecessary(appConfiguration.getVersion())) {
            // The interval changes only when updateAppConfigVersionIfNecessary reports a new
            // version; minutes become milliseconds, e.g. 15 gives 15 * 60 * 1000 = 900000.
            long newInterval = appConfiguration.getTimeToNextUploadInMinuets() * 60 * 1000L;

            SecurePreferences.getInstance().updateUploadResolution(newInterval);
        }

    }

    private void handleHttpError(Response<BaseResponse<T>> response) {
        Log.e(LOG_TAG, "HTTP ERROR!: code " + response.code());
        Log.e(LOG_TAG, "HTTP ERROR!: message " + response.message());
        try {
            Log.e(LOG_TAG, "HTTP ERROR!: message " + response.errorBody().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
        internalOnError(ShamirApplication.getContext().getString(R.string.general_error));
    }

    /**
     * Maps server error codes to string resources; any code not listed falls back to
     * general_error.
     */
    private static String getErrorMessage(int errorCode) {
        int resId;
        switch (errorCode) {
            case 732:
                resId = R.string.email_already_exists;
                break;
            case 706:
                resId = R.string.invalid_user_credentials;
                break;
            case 717:
                resId = R.string.no_permission;
                break;
            default:
                resId = R.string.general_error;
                break;
        }
        return ShamirApplication.getContext().getString(resId);
    }
}
