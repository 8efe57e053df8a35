package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * One message to the brand: CONTACT_US, SET_A_MEETING (a meeting, or its cancellation when the
 * time range is MEETING_DELETED) or STORES_UPDATE. Unset meeting fields go as 0 or are left out.
 */
public class SetMessageRequest {
    @SerializedName("authToken")
    private String mAuthToken;

    @SerializedName("externalUserID")
    private String mExternalUserID;

    @SerializedName("brandId")
    private int mBrandId;

    @SerializedName("messageType")
    private String mMessageType;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("countryCode")
    private String mCountryCode;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongitude;

    @SerializedName("storeId")
    private int mStoreId;

    @SerializedName("meetingTimeRange")
    private String mMeetingTimeRange;

    @SerializedName("meetingDate")
    private long mMeetingDate;

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public void setExternalUserID(String externalUserID) {
        mExternalUserID = externalUserID;
    }

    public void setBrandId(int brandId) {
        mBrandId = brandId;
    }

    public void setMessageType(String messageType) {
        mMessageType = messageType;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setStoreId(int storeId) {
        mStoreId = storeId;
    }

    public void setMeetingTimeRange(String meetingTimeRange) {
        mMeetingTimeRange = meetingTimeRange;
    }

    public void setMeetingDate(long meetingDate) {
        mMeetingDate = meetingDate;
    }
}
