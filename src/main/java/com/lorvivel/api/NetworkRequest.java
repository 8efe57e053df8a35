/*
 * Collects the settings of one API call through a fluent Builder and checks url and method in
 * build. create, which NetworkRequestWrapper calls before queuing or sending blocking, picks the
 * ApiJsonRequest constructor from the cache settings. It then applies sync source, tag, data
 * format version and retry policy, and always enables gzip.
 */
package com.lorvivel.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONObject;

/**
 * Holds the settings of a request and turns them into an ApiJsonRequest through create. Instances
 * are made only through Builder.
 */
public class NetworkRequest {
    private String url;
    private JSONObject body;
    private Object payload;
    private Object tag;
    private String operationName;
    private SyncSource syncSource;
    private int priority;
    /**
     * 0 means no expiry; any positive value takes precedence over cacheKey in create.
     */
    private int cacheExpiry = 0;
    /**
     * -1 marks an unset method and makes build throw.
     */
    private int method = -1;
    private boolean shouldCache = false;
    /**
     * When false and no retryPolicy is given, create installs a policy with zero retries.
     */
    private boolean shouldRetry = true;
    private RetryPolicy retryPolicy = null;
    private Response.Listener<JSONObject> successListener;
    private Response.ErrorListener errorListener;
    private String cacheKey;

    private NetworkRequest() {}

    public ApiJsonRequest create(Context context) {
        ApiJsonRequest jsonRequest;
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        // Constructor choice: cacheExpiry > 0 wins, then a non-empty cacheKey, else the uncached
        // form. For example, expiry 300 together with key "k" uses the expiry form and ignores the
        // key.
        if(cacheExpiry > 0)
            jsonRequest = new ApiJsonRequest(prefs, method, url, body, cacheExpiry, successListener, errorListener);
        else if(!TextUtils.isEmpty(cacheKey))
            jsonRequest = new ApiJsonRequest(prefs, method, url, body, cacheKey, successListener, errorListener);
        else jsonRequest = new ApiJsonRequest(prefs, method, url, body, successListener, errorListener);
        // A missing sync source is sent as SyncSource.NotDefined.
        if(syncSource != null)
            jsonRequest.setSyncSource(syncSource.name());
        else
            jsonRequest.setSyncSource(SyncSource.NotDefined.name());
        if(tag != null)
            jsonRequest.setTag(tag);
        if(!TextUtils.isEmpty(operationName))
            jsonRequest.setDataFormatVersion(operationName);
        // An explicit policy wins. Otherwise shouldRetry false keeps the request's own timeout
        // with 0 retries, and true leaves the request's default policy in place.
        if(retryPolicy != null)
            jsonRequest.setRetryPolicy(retryPolicy);
        else if(!shouldRetry)
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(jsonRequest.getTimeoutMs(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonRequest.setGzipEnabled(true);
        jsonRequest.setShouldCache(shouldCache);
        // priority, which no Builder method sets, goes out as the chunk number, so it is 0.
        jsonRequest.setChunkNumber(priority);
        return jsonRequest;
    }

    /**
     * Each Builder owns one NetworkRequest, and build returns that same instance, so setter calls
     * made after build still change it.
     */
    public static class Builder {
        private NetworkRequest request;
        public Builder(String url, int method) {
            request = new NetworkRequest();
            request.url = url;
            request.method = method;
        }

        /**
         * Same as the other constructor, with the arguments swapped.
         */
        public Builder(int method, String url) {
            this(url, method);
        }

        public Builder setPayload(Object payload) {
            request.payload = payload;
            return this;
        }

        public Builder setTag(Object tag) {
            request.tag = tag;
            return this;
        }

        public Builder setBody(JSONObject body) {
            request.body = body;
            return this;
        }

        public Builder setSyncSource(SyncSource syncSource) {
            request.syncSource = syncSource;
            return this;
        }

        public Builder setShouldCache(boolean shouldCache) {
            request.shouldCache = shouldCache;
            return this;
        }

        public Builder setShouldRetry(boolean shouldRetry) {
            request.shouldRetry = shouldRetry;
            return this;
        }

        public Builder setSuccessListener(Response.Listener<JSONObject> successListener) {
            request.successListener = successListener;
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener) {
            request.errorListener = errorListener;
            return this;
        }

        public Builder setCacheKey(String cacheKey) {
            request.cacheKey = cacheKey;
            return this;
        }

        public Builder setCacheExpiry(int expiry) {
            request.cacheExpiry = expiry;
            return this;
        }

        public Builder setRetryPolicy(RetryPolicy policy) {
            request.retryPolicy = policy;
            return this;
        }

        /**
         * Only url and method are checked; body and listeners may stay null.
         */
        public NetworkRequest build() throws IllegalArgumentException {
            if(TextUtils.isEmpty(request.url))
                throw new IllegalArgumentException("Missing url");
            if(request.method == -1)
                throw new IllegalArgumentException("Invalid HTTP method(POST, GET, etc...");
            return request;
        }
    }
}
