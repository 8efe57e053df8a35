package com.lorvivel.api;

import com.android.volley.Response;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.net.HttpURLConnection;

/**
 * Default success listener. It wraps the raw response and reports success only for status 200, 201
 * or 204. Subclasses share its null-callback handling.
 */
public class BaseListener implements Response.Listener {

    protected AuthResultCallback callback;
    protected Object tag;

    /**
     * @param callback Callback to use on response arrival.
     * @param tag      Nullable tag to be wrapped in callback, upon success/failure.
     */
    public BaseListener(AuthResultCallback callback, Object tag) {
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Notify callback of an error.
     *
     * @param error Error to report.
     */
    protected void notifyError(String error) {
        // With no callback, results are dropped without notice.
        if (callback == null) {
            return;
        }
        callback.onResultError(error, tag);
    }

    /**
     * Notify callback of an error.
     *
     * @param error Error to report.
     * @param tag   Tag to report.
     */
    protected void notifyErrorWithTag(String error, Object tag) {
        if (callback == null) {
            return;
        }
        // The tag parameter shadows the field, so the stored request tag is not sent here.
        callback.onResultError(error, tag);
    }

    /**
     * Notify successful callback.
     *
     * @param data Data to report.
     */
    protected void notifySuccess(BaseResponseData data) {
        if (callback == null) {
            return;
        }
        callback.onResultSuccess(data, tag);
    }

    @Override
    public void onResponse(Object response) {
        try {
            BaseResponseData data = parse(response);
            if (isSuccessCode(data.getStatusCode())) {
                notifySuccess(data);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both for a non-success status and for any exception while wrapping the response.
        // Both cases report error code 1.
        notifyError(SDKUtils.errorCodeToString(1));
    }

    /**
     * Turns the response into the data handed to the callback; parsers of typed responses override it.
     */
    protected BaseResponseData parse(Object response) {
        return new BaseResponseData<>(response);
    }

    public boolean isSuccessCode(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK
                || statusCode == HttpURLConnection.HTTP_CREATED
                || statusCode == HttpURLConnection.HTTP_NO_CONTENT;
    }
}
