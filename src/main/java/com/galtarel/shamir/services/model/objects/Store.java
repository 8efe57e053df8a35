/*
 * Holds a store's name and address, both set once in the constructor and read through getters.
 */
package com.galtarel.shamir.services.model.objects;

public class Store {
    private String mStoreName;
    private String mStoreAddress;

    public Store(String mStoreName, String mStoreAddress) {
        this.mStoreName = mStoreName;
        this.mStoreAddress = mStoreAddress;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public String getStoreAddress() {
        return mStoreAddress;
    }
}
