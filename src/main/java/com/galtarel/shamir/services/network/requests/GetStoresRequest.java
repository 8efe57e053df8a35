package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the brand's stores, nearest to the given point first.
 */
public class GetStoresRequest {
    @SerializedName("authToken")
    private String mAuthToken;

    @SerializedName("brandId")
    private int mBrandId;

    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongitude;

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public void setBrandId(int brandId) {
        mBrandId = brandId;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
