package com.lorvivel.api;

import com.android.volley.Response;
import com.lorvivel.networkproxy.data.response.AnonymousRegistrationResponse;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Reads the answer of the silent sign-up (the anonymous user, its id and access token), and the
 * field errors that the sign-in requests answer with.
 */
public class SilentUserParser extends FieldErrorListener implements Response.Listener<JSONObject> {

    public SilentUserParser(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    public void onResponse(JSONObject response) {
        if (callback == null) {
            return;
        }
        AnonymousRegistrationResponse data = new AnonymousRegistrationResponse(response);
        int status = data.getStatusCode();
        if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
            callback.onResultSuccess(data, requestTag);
        } else {
            callback.onResultError(SDKUtils.errorCodeToString(1), requestTag);
        }
    }
}
