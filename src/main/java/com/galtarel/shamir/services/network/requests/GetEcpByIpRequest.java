/*
 * Request body for getEcpByIpAddress carrying one IP address under the key ipAddress.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class GetEcpByIpRequest {
    @SerializedName("ipAddress")
    private String ipAddress;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
