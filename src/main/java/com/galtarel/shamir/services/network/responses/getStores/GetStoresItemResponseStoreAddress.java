package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

public class GetStoresItemResponseStoreAddress {

    @SerializedName("address1")
    private String address1;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("storeLocation")
    private GetStoresItemResponseStoreAddressStoreLocation storeLocation;

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public GetStoresItemResponseStoreAddressStoreLocation getStoreLocation() {
        return storeLocation;
    }
}
