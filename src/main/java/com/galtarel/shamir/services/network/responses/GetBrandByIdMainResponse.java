/*
 * Gson model for a response whose single "brand" object is parsed into the same brand item type
 * used in the by-country brand list.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryBrandItemResponse;

public class GetBrandByIdMainResponse {

    @SerializedName("brand")
    private GetEcpByCountryBrandItemResponse brand;


    public GetEcpByCountryBrandItemResponse getBrand() {
        return brand;
    }


    public void setBrand(GetEcpByCountryBrandItemResponse brand) {
        this.brand = brand;
    }
}
