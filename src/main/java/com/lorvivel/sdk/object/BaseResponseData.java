/*
 * Wraps a server response and derives an integer status code from it. Subclasses can change how it
 * is derived by overriding parseResponse, which the constructor calls.
 */
package com.lorvivel.sdk.object;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponseData<T> {

    protected static final String STATUS_CODE = "status_code";
    public static final int DEFAULT_STATUS_CODE = 9001;
    protected int status_code;
    protected T mResponse;

    public int getStatusCode() {
        return status_code;
    }

    public T getResponse() {
        return mResponse;
    }

    public BaseResponseData(T response) {
        parseResponse(response);
    }

    /**
     * An Integer becomes the code directly, and anything else is read as JSON: {"status_code":200}
     * gives 200 and {} gives 9001. A null response or unparsable text leaves the code at 0, and
     * mResponse is not set here.
     */
    protected void parseResponse(T response) {
        if (response != null) {
            try {
                JSONObject json = null;
                if (response instanceof Integer) {
                    status_code = (Integer) response;
                } else {
                    if (response instanceof JSONObject) {
                        json = (JSONObject) response;
                    } else {
                        json = new JSONObject(response.toString());
                    }
                    status_code =
                            json.has(STATUS_CODE) ? json.getInt(STATUS_CODE) : DEFAULT_STATUS_CODE;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
