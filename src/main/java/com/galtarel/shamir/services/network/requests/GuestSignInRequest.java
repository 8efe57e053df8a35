/*
 * Request body carrying device details; LoginRequest and SignUpRequest extend it, and Gson writes
 * superclass fields too, so their JSON also holds deviceDetails.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.DeviceDetails;

public class GuestSignInRequest extends BaseRequest {

    @SerializedName("deviceDetails")
    private DeviceDetails mDeviceDetails;

    public GuestSignInRequest(DeviceDetails deviceDetails) {
        mDeviceDetails = deviceDetails;
    }
}
