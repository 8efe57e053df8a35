/*
 * Sign-up body: device details inherited from GuestSignInRequest, a signupType string and a nested
 * registrationDetails object holding password, email, name, date of birth and brand id. The
 * constructor builds the nested object and sets the type, and the getters read values back from
 * it.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.DeviceDetails;

public class SignUpRequest  extends GuestSignInRequest {

    @SerializedName("signupType")
    private String signUpType;

    /**
     * A non-static inner class; Gson skips its synthetic reference to the outer request, so only
     * the five annotated fields reach the JSON.
     */
    private class RegistrationDetails {
        @SerializedName("password")
        private String mPassword;

        @SerializedName("email")
        private String mEmail;

        @SerializedName("name")
        private String mName;

        @SerializedName("userDateOfBirth")
        private long userDateOfBirth;

        @SerializedName("brandId")
        private int brandId;

        public RegistrationDetails(String password, String email, String name, long dateOfBirth, int brand) {
            mPassword = password;
            mEmail = email;
            mName = name;
            userDateOfBirth = dateOfBirth;
            brandId = brand;
        }

    }

    @SerializedName("registrationDetails")
    private RegistrationDetails mRegistrationDetails;

    public SignUpRequest(DeviceDetails deviceDetails, String password, String email, String name, long dateOfBirth, int brand, String signUpType) {
        super(deviceDetails);
        mRegistrationDetails = new RegistrationDetails(password, email, name, dateOfBirth, brand);
        setSignUpType(signUpType);
    }

    /**
     * The null checks return null instead of throwing; this constructor always fills
     * mRegistrationDetails, so they matter only for an instance not built by it.
     */
    public String getPassword() {
        return mRegistrationDetails == null ? null : mRegistrationDetails.mPassword;
    }

    public String getEmail() {
        return mRegistrationDetails == null ? null : mRegistrationDetails.mEmail;
    }

    public String getName() {
        return mRegistrationDetails == null ? null : mRegistrationDetails.mName;
    }

    /**
     * Replaces the value written under signupType, so it can be changed after construction.
     */
    public void setSignUpType(String signUpType) {
        this.signUpType = signUpType;
    }
}
