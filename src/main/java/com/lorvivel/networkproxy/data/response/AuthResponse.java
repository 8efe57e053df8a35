package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The answer to an authenticate or authorize request: its status ("success" or "failure"), the
 * errors of a failure, and in d the tokens of a success.
 */
public class AuthResponse extends BaseResponseData<JSONObject> {
    public String status;
    public ArrayList<Error> errors = new ArrayList<>();
    public Data d;

    private AuthResponse(JSONObject json) {
        super(json);
        mResponse = json;
        status = json.optString("status", null);
        JSONArray errorsJson = json.optJSONArray("errors");
        for (int i = 0; errorsJson != null && i < errorsJson.length(); i++) {
            JSONObject error = errorsJson.optJSONObject(i);
            if (error != null) errors.add(new Error(error.optString("description", null), error.opt("details")));
        }
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            d = new Data(data.optString("token", null), data.optString("sdkToken", null));
        }
    }

    /**
     * Returns null when the response is not a JSON object.
     */
    public static AuthResponse parse(Object response) {
        if (response instanceof JSONObject) {
            return new AuthResponse((JSONObject) response);
        }
        return response == null ? null : parse(response.toString());
    }

    public static AuthResponse parse(String response) {
        try {
            return new AuthResponse(new JSONObject(response));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * One error of a failure: its text and the server's details of it.
     */
    public static class Error {
        private final String description;
        public final Object details;

        public Error(String description, Object details) {
            this.description = description;
            this.details = details;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * The tokens of a success: b() is the application's token, c() the SDK's access token.
     */
    public static class Data {
        private final String token;
        private final String sdkToken;

        public Data(String token, String sdkToken) {
            this.token = token;
            this.sdkToken = sdkToken;
        }

        public String b() {
            return token;
        }

        public String c() {
            return sdkToken;
        }
    }
}
