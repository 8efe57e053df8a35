/*
 * Turns the permissions array from the application's public endpoint into Permission objects. The
 * success listener parses the body, and the error listener maps any Volley error to code 2. Both
 * paths end in notifySuccess or notifyError, which log and then forward to the callbacks kept in
 * an instance field. Because that field is shared, a second getPermissions call on the same
 * executor sends the results of an earlier pending call to the newer callbacks.
 */
package com.lorvivel.api;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches an application's public permission list by client ID with a GET request. Results go
 * through notifySuccess and notifyError.
 */
public class GetPermissionsRequestExecutor {

    private GetPermissionsRequestCallbacks callbacks;
    private Context context;

    public GetPermissionsRequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * No network-availability check is made first, so a device without a connection reaches the
     * error listener and is reported as code 2.
     */
    public void getPermissions(String clientId, final GetPermissionsRequestCallbacks callbacks) {
        this.callbacks = callbacks;
        Response.Listener<JSONObject> successListener  = new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject obj) {
                parsePermissions(obj);
            }

            public void parsePermissions(JSONObject jsonObj) {
                // optJSONArray returns null when the key is missing or is not an array, so both
                // cases become error 8, as does an empty array.
                JSONArray arr = jsonObj.optJSONArray("permissions");
                if (arr == null || arr.length() == 0) {
                    notifyError(8);
                } else {
                    ArrayList<Permission> permissions = new ArrayList<Permission>();
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            // An element that is not an object, or that Permission.fromJson
                            // rejects with JSONException, is skipped. Success can therefore carry
                            // fewer permissions than the array held, or even none.
                            permissions.add(Permission.fromJson(arr.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    notifySuccess(permissions);
                }
            }
        };
        Response.ErrorListener errorListener  = new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError(2);
            }
        };
        String baseUrl = ServerConfig.getApiServer(context);
        // The path is appended directly to the configured base, so the base must end with a slash
        // for the URL to be well formed.
        String endPoint = "api/applications/" + clientId + "/public";
        NetworkRequest.Builder builder = new NetworkRequest.Builder(baseUrl + endPoint, Request.Method.GET);
        builder.setSuccessListener(successListener).setErrorListener(errorListener);
        // The queue receives the application context rather than the caller's context.
        NetworkRequestWrapper.enqueueRequest(context.getApplicationContext(), builder.build());
    }

    /**
     * A RemoteException thrown by the callback is printed and logged; nothing is retried.
     */
    protected void notifyError(int errorConst) {
        Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetPermissionsRequestExecutor", "notifyError()", "Server Error: " + errorConst);
        try {
            callbacks.onFailure(new Bundle(), errorConst);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, "GetPermissionsRequestExecutor", "notifyError()", e);
        }
    }

    protected void notifySuccess(ArrayList<Permission> permissions) {
        // Each display name in the log line is followed by a comma, so permissions named A and B
        // give "SUCCESS: A,B,".
        StringBuilder permissionString = new StringBuilder();
        permissionString.append("SUCCESS: ");
        for (Permission item : permissions) {
            permissionString.append(item.getDisplayName()).append(",");
        }
        Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetPermissionsRequestExecutor", "notifySuccess()", permissionString.toString());
        try {
            callbacks.onSuccess(permissions);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
