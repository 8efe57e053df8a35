package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

/**
 * One store: its name and id, its address with the map location, and its phone.
 */
public class GetStoresItemResponse {

    @SerializedName("storeGeneralData")
    private GetStoresItemResponseStoreGeneralData storeGeneralData;

    @SerializedName("storeAddress")
    private GetStoresItemResponseStoreAddress storeAddress;

    @SerializedName("storeContactData")
    private GetStoresItemResponseStoreContactData storeContactData;

    public GetStoresItemResponseStoreGeneralData getStoreGeneralData() {
        return storeGeneralData;
    }

    public GetStoresItemResponseStoreAddress getStoreAddress() {
        return storeAddress;
    }

    public GetStoresItemResponseStoreContactData getStoreContactData() {
        return storeContactData;
    }
}
