/*
 * Builds the SDK's Volley JSON requests, adding a large set of device, app, auth and network
 * headers and, when enabled, gzip-compressing the body. Each constructor stores the preferences
 * client, gives the request a random id and a one-minute, one-retry policy. Volley then calls
 * getHeaders and getBody when it sends the request, and parseNetworkResponse when the reply
 * arrives. The setters change fields that those callbacks read, so they have to be called before
 * the request is queued. One header map per request is kept across calls, so entries put by
 * setDataFormatVersion stay in it.
 */
package com.lorvivel.api;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the base JSON request which add several params to the request header.
 */
public class ApiJsonRequest extends JsonObjectRequest {
    /**
     * Supplies the Android context for the headers and the stored access token, which is used when
     * no bearer token was passed in.
     */
    protected SdkPreferences client;

    /**
     * Explicit token from the third constructor; when set, getHeaders uses it in place of
     * client.getAccessToken().
     */
    private String bearerToken;
    /**
     * 32 hex characters: a random UUID with its four dashes removed.
     */
    private String requestId;
    /**
     * Sent unchanged as X-Retry, so it is a count the caller tracks and not Volley's own retry
     * counter.
     */
    private int retryCount = 0;
    /**
     * Read by both getHeaders and getBody, so the Content-Encoding header and the compressed body
     * always match.
     */
    private boolean gzipEnabled = false;
    private String syncSource;
    /**
     * Created once per request and reused by every getHeaders call, which overwrites the per-call
     * values but never removes keys.
     */
    private Map<String, String> headers;
    private int chunkNumber = 1;

    /**
     * Variant for callers that resend a request themselves and pass the attempt number in
     * retryCount; the constructor without it leaves the count at 0.
     */
    public ApiJsonRequest(SdkPreferences client, int method, String url, JSONObject jsonRequest, int retryCount,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
            throws OutOfMemoryError {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = new HashMap<>(30);

        this.client = client;
        this.retryCount = retryCount;
        setRequestId(UUID.randomUUID().toString().replace("-",""));
        applyDefaultRetryPolicy();
    }

    public ApiJsonRequest(SdkPreferences client, int method, String url, JSONObject jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
            throws OutOfMemoryError {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = new HashMap<>(30);

        this.client = client;
        setRequestId(UUID.randomUUID().toString().replace("-",""));
        applyDefaultRetryPolicy();
    }

    public ApiJsonRequest(SdkPreferences client, int method, String url, JSONObject jsonRequest, String bearerToken,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = new HashMap<>(30);

        this.client = client;
        this.bearerToken = bearerToken;
        setRequestId(UUID.randomUUID().toString().replace("-",""));
        applyDefaultRetryPolicy();
    }

    /**
     * Resolves the preferences client, method and URL from the request context, then delegates to
     * the bearer-token constructor.
     */
    public ApiJsonRequest(ApiRequestContext context, String bearerToken, JSONObject json,
                          Response.Listener listener, Response.ErrorListener errorListener) {
        this(SdkPreferences.getInstance (context.context), context.method, context.url, json, bearerToken, listener, errorListener);
    }

    /**
     * Sets a 60000 ms timeout, one retry and Volley's default backoff multiplier, which replaces
     * the policy that JsonObjectRequest installs.
     */
    private void applyDefaultRetryPolicy() {
        final int timeOut = 60 * 1000; // 1 minute
        final int maxRetries = 1;
        setRetryPolicy(new DefaultRetryPolicy(timeOut, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, falling back to Volley's
            // default when none is given.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            JSONObject object;
            try {
                object = new JSONObject(jsonString);
            } catch (JSONException ex) {
                // A body that is not a JSON object, such as an empty body, is replaced by an
                // object holding the response headers, so the listener still gets a non-null
                // result.
                object = new JSONObject();
                for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
            }

            // Added in both cases. For example, an empty reply with status 204 yields the header
            // fields plus "status_code": 204.
            object.put("status_code", response.statusCode);
            return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        headers.put("Connection", "close");
        headers.put("X-App-Version", NetworkUtils.getAppVersionName(client.getContext()));
        headers.put("X-Lorvivel-Sdk-Version", NetworkUtils.getSdkVersion());
        headers.put("X-Lorvivel-Ratatouille-Version", Tracker.getInstance(client.getContext()).getVersion());
        headers.put("X-Lorvivel-Google-Play-Installed", (LorvivelManager2.getInstance().isPlayServicesAvailable(client.getContext()))? "1" : "0");
        String timezone = TimeZone.getDefault().getID();
        headers.put("Timezone", timezone);
        headers.put("X-Lorvivel-Timestamp", String.valueOf(System.currentTimeMillis()));
        String deviceId = Settings.Secure.getString(client.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be missing, and then the device id header is left out.
        if (!TextUtils.isEmpty(deviceId)) {
            headers.put("X-Lorvivel-Device-Id", "Android_" + deviceId);
        }
        //if bearer token was not received, will use token from context
        String bearerToken = null;
        if (this.bearerToken != null) {
            bearerToken = this.bearerToken;
        } else {
            bearerToken = client.getAccessToken();
        }
        // When neither token is available, no Authorization header is sent.
        if (bearerToken != null) {
            headers.put("Authorization", "Bearer " + bearerToken);
        }
        if (requestId != null) {
            headers.put("X-Lorvivel-Request-Id", requestId);
        }
        if (gzipEnabled) {
            headers.put("Content-Encoding", "gzip");
        }
        headers.put("X-Android-Api-Level", String.valueOf(Build.VERSION.SDK_INT));
        if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
            headers.put("X-Device-Manufacturer", Build.MANUFACTURER);
        }

        if (!TextUtils.isEmpty(Build.MODEL)) {
            headers.put("X-Device-Model", Build.MODEL);
        }

        if (!TextUtils.isEmpty(Build.BRAND)) {
            headers.put("X-Device-Brand", Build.BRAND);
        }

        boolean wifiConnected = NetworkUtils.isConnectedToRouter(client.getContext());
        // Wi-Fi state and signal strength come from NetworkUtils; the RSSI header appears only
        // while Wi-Fi is connected.
        headers.put("X-Wifi-Connected", String.valueOf(NetworkUtils.isConnectedToRouter(client.getContext())));

        boolean mobileDataConnected = NetworkUtils.isOnline(client.getContext());
        if (wifiConnected) {
            headers.put("X-Wifi-Signal-Strength", String.valueOf(NetworkUtils.getWifiRssi(client.getContext())));
        }
        headers.put("X-Mobile-Data-Connected", String.valueOf(mobileDataConnected));

        headers.put("X-Retry", String.valueOf(retryCount));
        headers.put("X-Lorvivel-Operating-System", "android");

        RetryPolicy retryPolicy = getRetryPolicy();
        if (retryPolicy != null) {
            // Volley's own attempt counter for this request, which differs from the
            // caller-supplied X-Retry value.
            String retryCount = String.valueOf(retryPolicy.getCurrentRetryCount());
            if (!TextUtils.isEmpty(retryCount)) {
                headers.put("X-Volley-Retry", retryCount);
            }
        }

        if (!TextUtils.isEmpty(syncSource)) {
            headers.put("X-Lorvivel-SyncSource", syncSource);
        }

        headers.put("X-Lorvivel-Chunk-Number", String.valueOf(chunkNumber));

        // Only reports whether fine location permission is granted. Coarse permission alone counts
        // as "disabled".
        boolean isLocationEnabled = ActivityCompat.checkSelfPermission(client.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        headers.put("X-Lorvivel-Location-Permission", isLocationEnabled ? "enabled" : "disabled");

        return headers;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setGzipEnabled(boolean on) {
        this.gzipEnabled = on;
    }

    /**
     * Writes straight into the shared header map, so the value stays in every later getHeaders
     * result.
     */
    public void setDataFormatVersion(String dataFormatVersion) {
        headers.put("x-lorvivel-data-format-version", dataFormatVersion);
    }

    @Override
    public byte[] getBody() {
        if(!gzipEnabled) {
            return super.getBody();
        }

        byte[] body = super.getBody();
        if (body == null) {
            return null;
        }

        try {
            return gzipEnabled ? gzipCompress(body) : body;
        } catch (Exception e) {
            VolleyLog.wtf(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    body, "utf-8");
            return null;
        }
    }

    private byte[] gzipCompress(byte[] body) throws IOException {
        // Sized to the uncompressed length as a starting capacity. Closing the gzip stream before
        // toByteArray writes the final block and trailer, and without it the output would be cut
        // short.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(body.length);
        GZIPOutputStream gzipOut = new GZIPOutputStream(buffer);
        gzipOut.write(body);
        gzipOut.close();
        byte[] bytes = buffer.toByteArray();
        buffer.close();

        return bytes;
    }

    public void setSyncSource(String source) {
        this.syncSource = source;
    }

    public void setChunkNumber(int chunkNumber) {
        this.chunkNumber = chunkNumber;
    }
}
