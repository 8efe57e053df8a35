/*
 * Base class for every endpoint request here. A subclass builds one NetworkRequest in
 * buildRequest, and the send methods hand it to NetworkRequestWrapper, either queued or blocking.
 * Each constructor fixes the endpoint context, usually after forPath adds the relative path.
 */
package com.lorvivel.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public abstract class ApiRequest<T extends JsonSerializable> {

    protected ApiRequestContext endpoint;

    public ApiRequest(ApiRequestContext endpoint) {
        this.endpoint = endpoint;
    }

    public void send() {
        // Every send builds a fresh request with fresh listeners and no tag; sendWithParam is the
        // only way to attach one.
        NetworkRequest request = buildRequest(null);
        NetworkRequestWrapper.enqueueRequest(endpoint.context.getApplicationContext(), request);
    }

    public JSONObject sendSync() {
        NetworkRequest request = buildRequest(null);
        return NetworkRequestWrapper.sendBlocking(endpoint.context.getApplicationContext(), request);
    }

    public void sendWithParam(Object param) {
        NetworkRequest request = buildRequest(param);
        NetworkRequestWrapper.enqueueRequest(endpoint.context.getApplicationContext(), request);
    }

    protected abstract NetworkRequest buildRequest(Object param);

    protected JSONObject toJson(T body) {
        return body.toJson();
    }

    protected static String urlEncode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the raw-value fallback is
            // not reached in practice. Encoding is form style, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }
}
