/*
 * Gson model of a meeting: its date, time range, day part and store. It has no setters or
 * constructor, so only deserialization fills it. A key absent from the JSON leaves a number at 0
 * and a string at null.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

public class MeetingDataResponse {

    @SerializedName("meetingDate")
    private long meetingDate;

    @SerializedName("meetingTimeRange")
    private String meetingTimeRange;

    @SerializedName("meetingDayPart")
    private int meetingDayPart;

    @SerializedName("storeId")
    private int storeId;

    @SerializedName("storeName")
    private String storeName;

    public long getMeetingDate() {
        return meetingDate;
    }

    public String getMeetingTimeRange() {
        return meetingTimeRange;
    }

    public int getMeetingDayPart() {
        return meetingDayPart;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }
}
