/*
 * Turns an application response into an ApplicationResponse, adds the parsed permissions list and
 * passes it to the callback. Empty content reports error code 10, and any exception on the way
 * reports error code 1.
 */
package com.lorvivel.api;

import com.lorvivel.networkproxy.data.response.ApplicationResponse;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionsListener extends BaseListener {

    /**
     * @param callback Callback to use on response arrival.
     * @param tag      Nullable tag to be wrapped in callback, upon success/failure.
     */
    public PermissionsListener(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }

    @Override
    public void onResponse(Object response) {
        try {
            ApplicationResponse applicationResponse = new ApplicationResponse(response.toString());
            if (applicationResponse == null) {
                notifyError(String.format(SDKUtils.errorCodeToString(12), ApplicationResponse.class.getName()));
                return;
            }
            if (applicationResponse.content == null || applicationResponse.content.isEmpty()) {
                notifyError(SDKUtils.errorCodeToString(10));
                return;
            }
            //Get additional fields
            JSONArray jPermissions = ((JSONObject) response).optJSONArray("permissions");
            // The cast above requires the response to be a JSONObject. If it has no permissions
            // array, optJSONArray gives null, length() throws, and the outer catch reports error
            // code 1.
            ArrayList<Permission> permissionList = new ArrayList<>();
            for (int i = 0; i < jPermissions.length(); i++) {
                // A malformed entry is skipped by this inner catch, so three entries with one bad
                // one yield a list of two.
                try {
                    permissionList.add(Permission.fromJson(jPermissions.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            applicationResponse.permissions = permissionList;
            notifySuccess(applicationResponse);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(SDKUtils.errorCodeToString(1));
        }
    }
}
