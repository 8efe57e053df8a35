/*
 * Body for updateDeviceDetails pairing an auth token with device details; unlike
 * GuestSignInRequest, it also sends an auth token.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.DeviceDetails;

public class UpdateDeviceDetails {

    @SerializedName("authToken")
    private String mAuthToken;

    @SerializedName("deviceDetails")
    private DeviceDetails mDeviceDetails;

    public UpdateDeviceDetails(String authToken, DeviceDetails deviceDetails) {
        mAuthToken = authToken;
        mDeviceDetails = deviceDetails;
    }
}
