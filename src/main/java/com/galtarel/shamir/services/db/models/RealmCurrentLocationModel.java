/*
 * Stores one latitude/longitude pair as a Realm record. Both values are doubles that default to
 * 0.0, so an unset location reads as 0,0 rather than null.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmCurrentLocationModel extends RealmObject {

    private double latitude;

    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }
}
