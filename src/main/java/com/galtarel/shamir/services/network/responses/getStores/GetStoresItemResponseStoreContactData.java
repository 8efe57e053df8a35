package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

public class GetStoresItemResponseStoreContactData {

    @SerializedName("phone")
    private String phone;

    public String getPhone() {
        return phone;
    }
}
