package com.lorvivel.api;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * Where a request goes and who hears of it: the server url, the HTTP method, the callback, the
 * payload handed back to that callback, and the key of the app token that authorizes it.
 */
public class ApiRequestContext {

    public Context context;
    public String url;
    public int method;
    public AuthResultCallback callback;
    public Object payload;
    public String tokenKey;
    public SyncSource syncSource;

    public ApiRequestContext(Context context, String url, int method, AuthResultCallback callback) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.callback = callback;
    }

    public ApiRequestContext(Context context, String url, int method, Object payload, AuthResultCallback callback) {
        this(context, url, method, callback);
        this.payload = payload;
    }

    public ApiRequestContext(Context context, String tokenKey, String url, int method, AuthResultCallback callback) {
        this(context, url, method, callback);
        this.tokenKey = tokenKey;
    }

    /**
     * A copy whose url is this url followed by the given path.
     */
    public ApiRequestContext forPath(String path) {
        ApiRequestContext copy = new ApiRequestContext(context, url + path, method, payload, callback);
        copy.tokenKey = tokenKey;
        copy.syncSource = syncSource;
        return copy;
    }
}
