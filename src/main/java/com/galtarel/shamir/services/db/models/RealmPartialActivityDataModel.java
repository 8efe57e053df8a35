/*
 * Persists one activity record in Realm: a type string, a long start time, an on/off typeState
 * flag and a latitude/longitude pair, all reached through plain accessors with no checks.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmPartialActivityDataModel extends RealmObject {

    private String type;
    /**
     * startTime is a long with no unit fixed here, and it reads 0 until set.
     */
    private long startTime;
    /**
     * isTypeState() returns false for a new object until setTypeState is called, and the model
     * does not tie this flag to any particular type value.
     */
    private boolean typeState;
    private double latitude;
    private double longitude;

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public boolean isTypeState() {
        return typeState;
    }

    public void setTypeState(final boolean typeState) {
        this.typeState = typeState;
    }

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
