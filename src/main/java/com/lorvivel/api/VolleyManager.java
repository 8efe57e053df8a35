/*
 * Shares one Volley request queue and image loader and can run a request synchronously on the
 * calling thread. performCachedRequest checks the queue's cache first and falls back to
 * performNetworkRequest. That path reaches the queue's Network and the request's protected parser
 * through reflection, and writes fresh replies back to the same cache that the queue uses. The
 * adding of markers follows the order used by Volley's own dispatchers.
 */
package com.lorvivel.api;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VolleyManager {

    /**
     * Built from the application context, so the singleton does not hold on to an Activity.
     */
    protected RequestQueue requestQueue;
    protected ImageLoader imageLoader;
    protected BitmapLruCache cache;

    private static VolleyManager instance;

    private VolleyManager (Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        cache = new BitmapLruCache();
        imageLoader = new ImageLoader(requestQueue, cache);
    }

    /**
     * Created on the first call; later calls return the same instance and ignore their context
     * argument.
     */
    public final static VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader () {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @SuppressWarnings ("unchecked")
    public Response<?> performCachedRequest (final Request<?> request, boolean forceRefresh) throws VolleyError {
        request.addMarker("cache-queue-take");
        Cache.Entry entry = requestQueue.getCache().get(request.getCacheKey());
        if (entry == null) {
            request.addMarker("cache-miss");
            return performNetworkRequest(request);
        } else if (forceRefresh || entry.isExpired()) {
            request.addMarker("cache-hit-expired");
            request.setCacheEntry(entry);
            return performNetworkRequest(request);
        } else {
            request.addMarker("cache-hit");
            Response<?> response = invokeParseResponse(request, new NetworkResponse(entry.data, entry.responseHeaders));
            request.addMarker("cache-hit-parsed");

            if (!forceRefresh && entry.refreshNeeded()) {
                request.addMarker("cache-hit-refresh-needed");
                // Soft-expired entry: the cached response is marked intermediate and the request goes to the network
                request.setCacheEntry(entry);
                response.intermediate = true;
                // The returned value is the network response, and the intermediate cached response
                // is dropped.
                return performNetworkRequest(request);
            }
            return response;
        }
    }

    /**
     * Blocks the calling thread for the whole HTTP exchange. Any exception is wrapped in a
     * VolleyError and rethrown. If the network cannot be read from the queue, the null network's
     * failure is wrapped the same way.
     */
    private Response<?> performNetworkRequest (Request<?> request) throws VolleyError {
        Network network = getQueueNetwork(requestQueue);
        Cache cache = requestQueue.getCache();
        try {
            request.addMarker("network-queue-take");
            NetworkResponse networkResponse = network.performRequest(request);
            request.addMarker("network-http-complete");
            Response<?> response = invokeParseResponse(request, networkResponse);
            request.addMarker("network-parse-complete");
            // A parse error response has no cache entry, so only successful, cacheable replies are
            // stored.
            if (request.shouldCache() && response.cacheEntry != null) {
                cache.put(request.getCacheKey(), response.cacheEntry);
                request.addMarker("network-cache-written");
            }
            request.markDelivered();
            return response;
        } catch (Exception e) {
            VolleyLog.e(e, "Unhandled exception %s", e.toString());
            VolleyError volleyError = new VolleyError(e);
            throw volleyError;
        }
    }

    public void cancelAllRequests() {
        // The filter accepts every request, so every request in the queue is cancelled, whatever
        // its tag.
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * parseNetworkResponse is protected, so reflection is used. The method is looked up on
     * Request itself, and invoking it dispatches to the request's own implementation.
     */
    private Response invokeParseResponse (Request<?> request, NetworkResponse response) {
        //invoking the request.parseNetworkResponse through reflection
        try {
            // Declared on Request, so invoke dispatches to the subclass override, for example
            // ApiJsonRequest's header fallback. A reflection failure becomes an error response.
            Method m = Request.class.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);

            m.setAccessible(true);
            return (Response) m.invoke(request, response);
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }

    private Network getQueueNetwork (RequestQueue queue) {
        try {
            //Getting the queue's network field through reflection
            Field mNetwork = queue.getClass().getDeclaredField("mNetwork");

            mNetwork.setAccessible(true);
            return (Network) mNetwork.get(queue);
        } catch (Exception e) {
            return null;
        }
    }
}
