/*
 * Gson model of the inner result object, holding the "brands" array as a list of brand items. The
 * getter returns the stored list itself, so a missing key yields null.
 */
package com.galtarel.shamir.services.network.responses.getEcpByCountry;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetEcpByCountryResultsResponse {

    @SerializedName("brands")
    private ArrayList<GetEcpByCountryBrandItemResponse> brandItemsList;


    public ArrayList<GetEcpByCountryBrandItemResponse> getBrandItemsList() {
        return brandItemsList;
    }


    public void setBrandItemsList(ArrayList<GetEcpByCountryBrandItemResponse> brandItemsList) {
        this.brandItemsList = brandItemsList;
    }


}
