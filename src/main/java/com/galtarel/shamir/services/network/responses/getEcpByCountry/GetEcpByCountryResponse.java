/*
 * Gson wrapper whose top-level "result" object holds the brand list; callers read
 * getResult().getBrandItemsList(), and the first call returns null when "result" is absent.
 */
package com.galtarel.shamir.services.network.responses.getEcpByCountry;

import com.google.gson.annotations.SerializedName;

public class GetEcpByCountryResponse {

    @SerializedName("result")
    private GetEcpByCountryResultsResponse result;



    public GetEcpByCountryResultsResponse getResult() {
        return result;
    }


    public void setResult(GetEcpByCountryResultsResponse result) {
        this.result = result;
    }
}
