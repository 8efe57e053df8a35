/*
 * Request body for getEcpByCountryCode; if setCountryCode is never called, Gson leaves countryCode
 * out.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class GetEcpByCountryRequest {
    @SerializedName("countryCode")
    private String countryCode;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
