/*
 * Gson body for sending personal details. It uses the same JSON keys as the user-editable fields
 * of PersonalInfo and carries none of the fields that come back from JSON.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

public class PersonalInfoRequest {

    @SerializedName("name")
    private String mName;

    @SerializedName("birthDate")
    private long birthDate;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("updateMe")
    private boolean mUpdateMe;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("phone")
    private String phone;

    /**
     * Sets only the birth date. With Gson's default settings the null strings are left out of the
     * JSON, while updateMe is still written as false.
     */
    public PersonalInfoRequest(long birthDate) {
        this.birthDate = birthDate;
    }

    public PersonalInfoRequest(String name, long birthDate, String gender, boolean updateMe, String countryCode, String phone) {
        mName = name;
        this.birthDate = birthDate;
        mGender = gender;
        mUpdateMe = updateMe;
        this.countryCode = countryCode;
        this.phone = phone;
    }

    public String getName() {
        return mName;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public String getGender() {
        return mGender;
    }

    public boolean isUpdateMe() {
        return mUpdateMe;
    }

    public void setUpdateMe(boolean updateMe) {
        mUpdateMe = updateMe;
    }
}
