package com.lorvivel.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

/**
 * Static helpers that either queue Volley requests or run them synchronously. When there is no
 * network, the error listener is called instead.
 */
public class NetworkRequestWrapper {

    /**
     * The two locks are separate, so a blocking request does not hold up the queueing of
     * asynchronous ones.
     */
    private static final Object networkLock = new Object();
    private static final Object blockingLock = new Object();

    /**
     * This function add a network request to the queue with default configuration:
     * GZIP enabled, Should not cache
     *
     * @param requestContext the request context holding the callback for the result
     * @param jsonBody the JSONObject for this network request that will be sent to server
     * @param version the data format version of the request
     * @param syncSource the source of the request
     */
    public static void execute(final ApiRequestContext requestContext, JSONObject jsonBody, String version, SyncSource syncSource) {
        // Defaults are chunk 1, no caching and gzip enabled.
        executeFull(requestContext, jsonBody, version, 1, syncSource, false, true);
    }

    /**
     * This function add a network request to the queue with user defined configuration
     *
     * @param requestContext the request context holding the callback for the result
     * @param jsonBody the JSONObject for this network request that will be sent to server
     * @param version the data format version of the request
     * @param chunkNumber the chunk number of the request
     * @param syncSource the source of the request
     * @param enableCache if true volley response will be cached for this request
     * @param enableGzip if true gzip is enabled for the request
     */
    public static void executeFull(final ApiRequestContext requestContext, JSONObject jsonBody,
                                   String version, int chunkNumber, SyncSource syncSource,
                                   boolean enableCache, boolean enableGzip) {

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonResponseData result = new JsonResponseData(response);
                // The caller's tag is passed back unchanged with both success and error.
                requestContext.callback.onResultSuccess(result, requestContext.payload);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String err = getErrorMessage(error);
                // For example, a 404 with the message "Not Found" gives "Response code: 404 Error:
                // Not Found". Without an HTTP response the code is -1.
                String errorString = "Response code: " + getStatusCode(error) + " Error: " + err;
                Context appContext = requestContext.context.getApplicationContext();
                // Logging needs an application context, but the callback below runs either way.
                if(appContext != null)
                    Logger.log(appContext, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC,
                        "NetworkRequestWrapper", "execute", errorString);
                requestContext.callback.onResultError(errorString, requestContext.payload);
            }
        };

        SdkPreferences sdkPreferences = SdkPreferences.getInstance(requestContext.context);
        // The token is read when the request is built, not when it is sent.
        String accessToken = sdkPreferences.getAccessToken();

        ApiJsonRequest jsonRequest = new ApiJsonRequest(requestContext, accessToken, jsonBody, responseListener, errorListener);
        jsonRequest.setDataFormatVersion(version);
        jsonRequest.setGzipEnabled(enableGzip);
        jsonRequest.setSyncSource(syncSource.name());
        jsonRequest.setShouldCache(enableCache);
        jsonRequest.setChunkNumber(chunkNumber);
        addToQueue(requestContext.context.getApplicationContext(), jsonRequest);
    }

    public static void enqueueRequest(Context context, NetworkRequest networkRequest) {
        addToQueue(context, networkRequest.create(context.getApplicationContext()));
    }

    public static void addToQueue(Context context, ApiJsonRequest jsonRequest) {
        // The connectivity check and the enqueue happen under one lock. Without a network, the
        // error listener runs at once on the calling thread instead of from the queue.
        synchronized (networkLock) {
            if(NetworkUtils.isNetworkAvailable(context))
                VolleyManager.getInstance(context).getRequestQueue().add(jsonRequest);
            else {
                VolleyError error = new VolleyError();
                error.initCause(new Throwable("No Internet Connection"));
                jsonRequest.getErrorListener().onErrorResponse(error);
            }
        }
    }


    /**
     * This function sends the network request synchronously.
     *
     * @param context the application context
     * @param networkRequest a NetworkRequest object that's populated with the needed information
     *                       for the network request
     * @return the JSON result, or null on failure
     */
    public static JSONObject sendBlocking(Context context, NetworkRequest networkRequest) {
        // Blocking requests are serialized, so only one runs at a time across threads.
        synchronized (blockingLock) {
            if(!NetworkUtils.isNetworkAvailable(context)) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC,
                        "NetworkRequestWrapper", "executeBlocking", "No Internet Connection");
                return null;
            }
            try {

                ApiJsonRequest jsonRequest = networkRequest.create(context);
                JSONObject jsonObject = (JSONObject) VolleyManager.getInstance(context).performCachedRequest(jsonRequest, false).result;

                return jsonObject;

            } catch (VolleyError ex) {
                ex.printStackTrace();
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.NETWORK,
                        "NetworkRequestWrapper", "executeBlocking", ex);
            }

            // Returns null when there is no network or a VolleyError occurs. Other exceptions
            // propagate to the caller.
            return null;
        }
    }

    /**
     * Message precedence: the exception message, then the raw response body decoded with the
     * platform default charset, then "Unknown Error".
     */
    public static String getErrorMessage(VolleyError volleyError) {
        if(volleyError != null) {
            String error = volleyError.getMessage();
            if(!TextUtils.isEmpty(error))
                return error;
            else if(volleyError.networkResponse != null && volleyError.networkResponse.data != null)
                return new String(volleyError.networkResponse.data);
        }
        return new String("Unknown Error");
    }

    /**
     * Returns -1 when there is no error or no HTTP response.
     */
    public static int getStatusCode(VolleyError volleyError) {
        return (volleyError != null && volleyError.networkResponse != null)?
                volleyError.networkResponse.statusCode: -1;
    }
}
