/*
 * Posts a DeviceRegistrationBody to the silent user endpoint and hands the reply to
 * SilentUserParser, or errors to UserResponseHandler.
 */
package com.lorvivel.api;

import com.android.volley.DefaultRetryPolicy;
import com.lorvivel.networkproxy.data.response.UserResponseHandler;

public class SilentSyncRequest extends ApiRequest<DeviceRegistrationBody> {

    private DeviceRegistrationBody user;

    public SilentSyncRequest (ApiRequestContext context, DeviceRegistrationBody user) {
        super (context.forPath("api/v1.1/users/silent"));
        this.user = user;
    }

    @Override
    protected NetworkRequest buildRequest (Object tag) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder (endpoint.url, endpoint.method);
        builder.setTag(tag)
                .setSyncSource(endpoint.syncSource)
                .setBody (toJson(user))
                .setErrorListener (new UserResponseHandler(endpoint.callback, endpoint.syncSource))
                .setSuccessListener (new SilentUserParser(endpoint.callback, endpoint.syncSource))
                .setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));

        return builder.build();
    }
}
