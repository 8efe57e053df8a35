/*
 * Uploads the locally stored user attributes to the API server as a JSON POST and reports the
 * outcome to the sync listener. shouldSync adds an attribute-enabled check to the base class gate.
 * execute reads the stored attribute, skips the request when its JSON has no keys, and otherwise
 * wraps it in an "attributes" array. On success it clears the stored attribute only if it still
 * matches what was sent, so a value written while the request was in flight is kept for the next
 * run.
 */
package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.api.AttributeUtils;
import com.lorvivel.api.JsonSerializable;
import com.lorvivel.api.NetworkRequest;
import com.lorvivel.api.NetworkRequestWrapper;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.ServerConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAttributesSyncTask extends SyncTask {

    protected UserAttributesSyncTask(Context context, SyncSource origin, SyncListener listener) {
        // Delegates with forceUpload set to false.
        this(context, false,origin, listener);
    }

    protected UserAttributesSyncTask(Context context, boolean forceUpload, SyncSource origin, SyncListener listener) {
        super(context, forceUpload,origin, listener);
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.USER_ATTRS;
    }

    @Override
    public boolean shouldSync() {
        // The base class conditions are checked first; the attribute feature flag is consulted
        // only when they pass.
        if (!super.shouldSync()) {
            return false;
        }
        return AttributeUtils.isEnabled(getContext());
    }


    @Override
    protected void execute() {

        final Context context = getContext();
        JsonSerializable serializable =  SdkPreferences.getInstance(context).getUserAttribute();

         // An empty JSON object means nothing to upload, yet the listener still receives
         // onSyncCompleted, the same as after a successful upload.
         if (serializable.toJson().length()==0){
             Logger.log(context, Logger.Level.DEBUG, Logger.Category.EXTERNALS, Logger.Type.CALLBACK, "EngagementUserAttributeHelper", "sync", "SUCCESS : No Data to sync");
             listener.onSyncCompleted(SyncType.USER_ATTRS,isForceSync());
             return;
         }

        JSONObject bodyJSON = new JSONObject();
        JSONArray attributesJsonArray = new JSONArray();
        attributesJsonArray.put(serializable.toJson());
        // String snapshot of exactly what is sent, compared on success against the value stored at
        // that moment.
        final String sentJson = serializable.toJson().toString();
        try {
            bodyJSON.put("attributes",attributesJsonArray);

            final String url = ServerConfig.getApiServer(context) + "api/v1/meps/braze/users/attributes";
            final NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder(url, Request.Method.POST);
            requestBuilder.setSuccessListener(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.log(context, Logger.Level.DEBUG, Logger.Category.EXTERNALS, Logger.Type.CALLBACK, "EngagementUserAttributeHelper", "sync", "SUCCESS");
                    // If the attribute changed after sending, the strings differ and the newer
                    // value stays stored for the next sync instead of being cleared.
                    if (sentJson.equals(SdkPreferences.getInstance(context).getUserAttribute().toJson().toString())) {
                        AttributeUtils.clearAttribute(context);
                    }
                    listener.onSyncCompleted(SyncType.USER_ATTRS,isForceSync());
                }
            });

            requestBuilder.setErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String responseString = error.getMessage();
                    // Volley errors without an HTTP response, such as timeouts or no connection,
                    // are reported with code -1; otherwise the HTTP status code is passed on.
                    int responseCode = 0;
                    if (error.networkResponse!=null) {
                        responseCode = error.networkResponse.statusCode;
                    }else {
                        responseCode = -1;
                    }
                    listener.onSyncFailed(SyncType.USER_ATTRS, isForceSync(), responseString, responseCode, false);
                }
            });

            requestBuilder.setBody(bodyJSON);
            // Volley-level retries are turned off for this request.
            requestBuilder.setShouldRetry(false);

            final NetworkRequest request = requestBuilder.build();
            NetworkRequestWrapper.enqueueRequest(context, request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected long getInterval() {
        // 300000 ms is five minutes.
        return 300000;
    }
}
