/*
 * Turns a Volley failure into one error string for an AuthResultCallback, tagged with requestTag.
 * A failure with no HTTP response gets the generic text for code 2. Otherwise the body is decoded
 * as UTF-8, passed to logErrorResponse and then to parseErrorMessage; subclasses can override both
 * of these hooks.
 */
package com.lorvivel.api;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.io.UnsupportedEncodingException;

public class BaseErrorListener implements Response.ErrorListener {

    protected AuthResultCallback callback;
    protected Object requestTag;

    public BaseErrorListener(AuthResultCallback listener, Object requestTag) {
        callback = listener;
        this.requestTag = requestTag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With no networkResponse there is no body to parse, so the generic text goes out at once.
        if(error.networkResponse == null) {
            if(callback != null)
                callback.onResultError(SDKUtils.errorCodeToString(2), requestTag);
            return;
        }
        String errorMsg = null;
        String jsonResponse = null;
        if(error.networkResponse.data != null) {
            try {
                jsonResponse = new String(error.networkResponse.data, "UTF-8");
                logErrorResponse(jsonResponse);
                errorMsg = parseErrorMessage(jsonResponse);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // A null or empty parsed message, or a body that could not be decoded, falls back to the
        // code 2 text; the callback is optional.
        if(callback != null)
            callback.onResultError(TextUtils.isEmpty(errorMsg)? SDKUtils.errorCodeToString(2): errorMsg, requestTag);
    }

    /**
     * The default hook ignores the body; an override that returns null or empty gets the same
     * fallback in onErrorResponse.
     */
    protected String parseErrorMessage(String errorRawString) {
        return SDKUtils.errorCodeToString(2);
    }

    protected void logErrorResponse(String errorString) {
        Log.e(this.getClass().getSimpleName(), "onErrorResponse " + errorString);
    }
}
