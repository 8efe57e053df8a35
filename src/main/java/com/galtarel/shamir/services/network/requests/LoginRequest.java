/*
 * Login body: device details from GuestSignInRequest plus email and password.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.DeviceDetails;

public class LoginRequest  extends GuestSignInRequest {

    @SerializedName("password")
    private String mPassword;

    @SerializedName("email")
    private String mEmail;

    public LoginRequest(DeviceDetails deviceDetails, String password, String email) {
        super(deviceDetails);
        mPassword = password;
        mEmail = email;
    }

    /**
     * Only the email can be read back; the password has no getter once set.
     */
    public String getEmail() {
        return mEmail;
    }
}
