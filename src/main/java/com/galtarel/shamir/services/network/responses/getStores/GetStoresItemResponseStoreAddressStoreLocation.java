package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

public class GetStoresItemResponseStoreAddressStoreLocation {

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
