/*
 * Posts one test event to the events API as a queued request and reports the outcome to an
 * optional SimulateEventCallBack. post stops early, with no request and no callback, when the user
 * is not registered. The body holds an empty metadata object, both timestamps, the name and a test
 * flag. The success listener checks status_code in the response, and the error listener takes the
 * message from the error body. A userWokeUp event also stores its time in SdkPreferences.
 */
package com.lorvivel.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.sdk.service.SimulateEventCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostEventCommand {
    /**
     * Stored as the last woke-up time multiplied by 1000, so 1500 is saved as 1500000.
     */
    private long timestamp;
    private long detectionTimestamp;
    private String eventName;
    private SimulateEventCallBack callback;

    public PostEventCommand(long timestamp, long detectionTimestamp, String name, SimulateEventCallBack callback) {
        this.timestamp = timestamp;
        this.detectionTimestamp = detectionTimestamp;
        this.eventName = name;
        this.callback = callback;
    }

    public void post(final Context context) {
        //check if the user is registered
        if (!LorvivelUtils.isRegistered(context)) {
            return;
        }
        String url = ServerConfig.getApiServer(context) + "api/events";

        JSONObject jsonEvent = new JSONObject();
        // If a put fails, the error is only printed and the request is still sent with the fields
        // added so far.
        try {
            jsonEvent.put("metadata", new JSONObject());
            jsonEvent.put("timestamp", timestamp);
            jsonEvent.put("detectionTimestamp",  detectionTimestamp);
            jsonEvent.put("name", eventName);
            jsonEvent.put("test", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.getInstance(context.getApplicationContext()).logMessage(
                "Info","PostEventCommand: " + eventName + " " + timestamp);

        Response.Listener<JSONObject> successListener =
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The request is logged as successful before the status code is checked.
                        Logger.getInstance(context).logApiRequest(url, Request.Method.POST, true);

                        //response shall be with status 204 which means success no content
                        try{
                            // Only 204 counts as success. Any other code, such as 200, reports the
                            // generic failure. A missing status_code throws JSONException and
                            // leads to the same failure call.
                            if(response.getInt("status_code") == 204){
                                //successfully sent reading
                                if(callback != null){
                                    callback.onSuccess(eventName);
                                }
                            }else{
                                if(callback != null){
                                    callback.onFailure(eventName, "Unknown error type");
                                }
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                            if(callback != null){
                                callback.onFailure(eventName, "Unknown error type");
                            }

                        }

                        // This runs whatever the status was, so a non-204 reply still updates the
                        // woke-up time.
                        if("userWokeUp".equals(eventName)){
                            SdkPreferences.getInstance(context).setLastWokeUpTime(timestamp*1000);
                        }
                    }
                };

        Response.ErrorListener errorListener =
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Without a response body, the callback reports an unknown error.
                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            // The bytes are decoded with the platform default charset.
                            String body = new String(volleyError.networkResponse.data);
                            //check the response code from json
                            if(callback != null){
                                try {
                                    JSONObject jObject  = new JSONObject(body);
                                    // The body should look like {"errors":[{"message":...}]}. Only
                                    // the first message is reported. A body that is not JSON, or
                                    // lacks these keys, throws and falls back to the generic
                                    // message.
                                    JSONArray jArray = jObject.getJSONArray("errors");
                                    if(jArray.length() > 0) {
                                        JSONObject errorObject = jArray.getJSONObject(0);
                                        callback.onFailure(eventName, errorObject.getString("message"));
                                    }else{
                                        callback.onFailure(eventName, "Unknown error type");
                                    }
                                } catch (Exception e) {
                                    callback.onFailure(eventName, "Unknown error type");
                                }
                            }
                        } else if (callback != null) {
                            callback.onFailure(eventName, "Unknown error type");
                        }
                    }
                };

        NetworkRequest.Builder builder = new NetworkRequest.Builder(url, Request.Method.POST);
        builder.setBody(jsonEvent);
        builder.setSuccessListener(successListener);
        builder.setErrorListener(errorListener);
        // Enqueueing returns at once. The listeners run later, when the response or error comes
        // in.
        NetworkRequestWrapper.enqueueRequest(context.getApplicationContext(), builder.build());
    }

}
