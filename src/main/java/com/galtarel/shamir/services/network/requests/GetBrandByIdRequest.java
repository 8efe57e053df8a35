/*
 * Request body naming one brand by id for getBrandByID; an unset id is sent as 0.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class GetBrandByIdRequest {
    @SerializedName("brandId")
    private int brandId;

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }
}
