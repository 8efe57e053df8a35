/*
 * Acts as an OkHttp interceptor that resends a request once after refreshing an expired token. It
 * sends the request, reads the whole response body as a string, rebuilds the response around that
 * string and parses it with Gson into BaseResponse. When the error code equals
 * Constants.ErrorCodes.INVALID_AUTH_TOKEN and a refresh token is stored, it calls
 * refreshTokenSync, stores the new tokens through RequestsManager.onNewToken, writes the new token
 * into the authToken field of the original JSON body and proceeds again. Any failure along the way
 * keeps the first response, which HttpCallback then handles; the refresh call itself also passes
 * through this interceptor.
 */
package com.galtarel.shamir.services.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galtarel.shamir.services.network.responses.BaseResponse;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

class RefreshTokenInterceptor implements Interceptor {
    private static final String LOG_TAG = RefreshTokenInterceptor.class.getSimpleName();
    private static final String HEADERS = "application/json;charset=UTF-8";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.d(LOG_TAG, "run through RefreshTokenInterceptor");
        okhttp3.Request originalRequest = chain.request();

        Response originResponse = chain.proceed(originalRequest);
        ResponseBody rawResponseBody = originResponse.body();
        // The body is read into memory here, and both the Gson parse and the rebuilt response use
        // this one string.
        String stringBody = rawResponseBody.string();
        // Because the response body can be consumed once, we have to build it again
        Response response = originResponse.newBuilder()
                .body(ResponseBody.create(rawResponseBody.contentType(), stringBody))
                .build();

        // ParseFromJson
        BaseResponse baseResponse;
        try {
            // Parsed as a raw BaseResponse because only the error object is examined here; the
            // result type does not matter.
            baseResponse = new Gson().fromJson(stringBody, BaseResponse.class);
        } catch (JsonSyntaxException e) {
            Log.e(LOG_TAG, "error parsing stringBody " + e.getMessage());
            e.printStackTrace();
            // A body that is not valid JSON is passed on unchanged, with no refresh attempt.
            return response;
        }

        // 708: invalid auth token
        if (baseResponse != null && baseResponse.getErrorResponse() != null && baseResponse.getErrorResponse().getCode() == Constants.ErrorCodes.INVALID_AUTH_TOKEN) {
            Log.d(LOG_TAG, "INVALID_AUTH_TOKEN");
            String refreshToken = SecurePreferences.getInstance().getRefreshToken();
            if (refreshToken != null) {
                try {
                    // A blocking call on the interceptor's thread; if the refresh reply has no
                    // body, the resulting NullPointerException is caught by the RuntimeException
                    // branch below.
                    BaseResponse<TokenResponse> tokenResponse = RequestsManager.getInstance().refreshTokenSync(refreshToken).body();
                    if (tokenResponse.getErrorResponse() == null) {
                        TokenResponse token = tokenResponse.getResult();
                        // The tokens are stored before the retry, so requests that RequestsManager
                        // builds later read the new token even if the retry itself fails.
                        RequestsManager.onNewToken(token);

                        String newToken = token.getAuthToken();
                        if (newToken != null) {
                            okhttp3.Request.Builder newRequest = originalRequest.newBuilder();
                            // With no original body, bodyToString returns an empty string, the
                            // JSONObject constructor then throws JSONException, and the first
                            // response is kept.
                            String stringBodyRequest = bodyToString(originalRequest.body());
                            stringBodyRequest = replaceTokenInBody(newToken, stringBodyRequest);

                            // newBuilder keeps the original URL and headers; only the body is
                            // replaced, always sent as UTF-8 JSON with the same HTTP method.
                            okhttp3.Request okRequest = newRequest
                                    .method(
                                            originalRequest.method(),
                                            RequestBody.create(
                                                    MediaType.parse("application/json;charset=UTF-8"),
                                                    stringBodyRequest)
                                    )
                                    .build();
                            // The retried response replaces the first one and is returned without
                            // being parsed again, so a second 708 is left for HttpCallback to
                            // handle.
                            response = chain.proceed(okRequest);
                        }
                    } else {
                        Log.e(LOG_TAG, "exception while refreshing token: " + tokenResponse.getErrorResponse().getErrorMessage());
                    }
                } catch (IOException | RuntimeException | JSONException e) {
                    // A failed refresh of any kind is only logged, and the caller still receives
                    // the original invalid-token response.
                    Log.e(LOG_TAG, "exception while refreshing token: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                Log.w(LOG_TAG, "refreshToken is null");
            }
        } else {
            Log.v(LOG_TAG, "Token valid");
        }
        return response;
    }

    /**
     * Sets the top-level authToken key, adding it if absent; e.g. a body with authToken "a" and
     * scanId 3 comes back with the same scanId and the new token.
     */
    private String replaceTokenInBody(String newToken, String stringBodyRequest) throws JSONException {
        JSONObject jsonObject = new JSONObject(stringBodyRequest);
        String jsonString = jsonObject.put("authToken", newToken).toString();
        return jsonString;
    }

    /**
     * Writes the request body into an okio Buffer and decodes it as UTF-8; a null body gives an
     * empty string.
     */
    private String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
