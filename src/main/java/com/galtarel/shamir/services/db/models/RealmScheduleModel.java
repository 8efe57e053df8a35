/*
 * Persists one scheduled meeting at a store as a Realm record. It holds the store name, city and
 * id, a time range, a phone number split into prefix and number, and the meeting date as a long.
 * Each member is a plain getter or setter with no validation.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmScheduleModel extends RealmObject {

    private String storeName;
    private String storeCity;
    private int storeId;
    /**
     * timeRange is kept as a single String, so its bounds are not stored separately and are not
     * checked against epochMeetingDate.
     */
    private String timeRange;
    /**
     * The phone number is split across two columns, and this class never joins prefix and number,
     * so any full number is formed outside it.
     */
    private String phonePrefix;
    private String phoneNumber;
    /**
     * epochMeetingDate is a long with no unit fixed here, and a new record reads 0 until
     * setEpochMeetingDate is called.
     */
    private long epochMeetingDate;

    public String getStoreCity() {
        return storeCity;
    }

    public void setStoreCity(final String storeCity) {
        this.storeCity = storeCity;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(final String storeName) {
        this.storeName = storeName;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(final int storeId) {
        this.storeId = storeId;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(final String timeRange) {
        this.timeRange = timeRange;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public void setPhonePrefix(final String phonePrefix) {
        this.phonePrefix = phonePrefix;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getEpochMeetingDate() {
        return epochMeetingDate;
    }

    public void setEpochMeetingDate(final long epochMeetingDate) {
        this.epochMeetingDate = epochMeetingDate;
    }
}
