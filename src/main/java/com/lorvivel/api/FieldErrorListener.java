/*
 * Reads a field-level message from the server's error body, so the callback gets text like "phone
 * is invalid" instead of the generic fallback.
 */
package com.lorvivel.api;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldErrorListener extends BaseErrorListener {
    public FieldErrorListener(AuthResultCallback listener, Object tag) {
        super(listener, tag);
    }

    @Override
    protected String parseErrorMessage(String errorRawString) {
        if(TextUtils.isEmpty(errorRawString))
            return null;
        try {
            JSONObject jsonErrorObject = new JSONObject(errorRawString);
            if(jsonErrorObject == null) return null;
            JSONArray errorArray = jsonErrorObject.optJSONArray("errors");
            if(errorArray != null && errorArray.length() > 0) {
                JSONObject errorObject = errorArray.getJSONObject(0);
                // Only the first entry is used: {"errors":[{"fieldName":"phone","message":"is
                // invalid"}]} gives "phone is invalid". A missing fieldName yields " is invalid",
                // which trim turns into "is invalid".
                String errorMsg = errorObject.optString("fieldName") + " " + errorObject.optString("message");
                return errorMsg.trim();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
