/*
 * Latitude and longitude pair that Gson writes under the JSON keys "latitude" and "longitude".
 */
package com.galtarel.shamir.services.model.objects;

import com.google.gson.annotations.SerializedName;

public class UserLocation {
    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongtitude;

    public UserLocation(double latitude, double longtitude) {

        this.mLatitude = latitude;
        this.mLongtitude = longtitude;
    }
}
