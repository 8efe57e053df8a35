package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

public class GetStoresItemResponseStoreGeneralData {

    @SerializedName("storeId")
    private int storeId;

    @SerializedName("name")
    private String name;

    @SerializedName("logo")
    private String logo;

    public int getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
