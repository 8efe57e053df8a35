package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetStoresResponse {

    @SerializedName("stores")
    private ArrayList<GetStoresItemResponse> storesList;

    public ArrayList<GetStoresItemResponse> getStoresList() {
        return storesList;
    }
}
