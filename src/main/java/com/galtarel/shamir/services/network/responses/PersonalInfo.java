/*
 * Gson model of the user's personal details, which the app can also edit in place. The constructor
 * and updatePersonalInfo set only the fields the user enters. Registration date, token flag,
 * report timing, visit, push info and blue light come from JSON or from their own setters. Keys
 * missing from the JSON leave primitives at 0 or false and objects at null.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PersonalInfo {

    @SerializedName("name")
    private String mName;

    @SerializedName("birthDate")
    private long birthDate;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("regDate")
    private long regDate;

    @SerializedName("updateMe")
    private boolean mUpdateMe;

    @SerializedName("hasLorvivelToken")
    private boolean hasLorvivelToken;

    @SerializedName("timeUntilReport")
    private long timeUntilReport;

    /**
     * Boxed, so a missing or null value stays null instead of 0; callers must check it before
     * unboxing.
     */
    @SerializedName("ecpVisit")
    private Long ecpVisit;

    /**
     * The JSON carries a list, but getPushNotificationInfo exposes only its first element.
     */
    @SerializedName("pushNotificationInfo")
    private ArrayList<PushNotificationInfo> pushNotificationInfo;

    @SerializedName("phone")
    private String phone;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("blueLight")
    private int blueLight;

    /**
     * Sets four of the fields. Phone and country code stay null until updatePersonalInfo or their
     * setters run.
     */
    public PersonalInfo(String name, long birthDate, String gender, boolean updateMe) {
        mName = name;
        this.birthDate = birthDate;
        mGender = gender;
        mUpdateMe = updateMe;
    }

    /**
     * Overwrites all six user-editable fields in one call, null strings included, and leaves the
     * fields that come from JSON unchanged.
     */
    public void updatePersonalInfo(String name, long birthDate, String gender, boolean updateMe, String mCountryCode, String phoneNumber) {
        setName(name);
        setBirthDate(birthDate);
        setGender(gender);
        setUpdateMe(updateMe);
        setCountryCode(mCountryCode);
        setPhone(phoneNumber);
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

    public long getRegDate() {
        return regDate;
    }

    public boolean isUpdateMe() {
        return mUpdateMe;
    }

    public void setUpdateMe(boolean updateMe) {
        mUpdateMe = updateMe;
    }

    public void setHasLorvivelToken(boolean hasLorvivelToken) {
        this.hasLorvivelToken = hasLorvivelToken;
    }

    public boolean isHasLorvivelToken() {
        return hasLorvivelToken;
    }

    public void setTimeUntilReport(long timeUntilReport) {
        this.timeUntilReport = timeUntilReport;
    }

    public long getTimeUntilReport() {
        return timeUntilReport;
    }

    public Long getEcpVisit() {
        return ecpVisit;
    }

    /**
     * Returns null both when the list is absent and when it is empty. With two entries, for
     * example, only the one at index 0 is returned.
     */
    public PushNotificationInfo getPushNotificationInfo() {
        if (pushNotificationInfo != null && pushNotificationInfo.size() > 0)
            return pushNotificationInfo.get(0);
        return null;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public void setRegDate(long regDate) {
        this.regDate = regDate;
    }

    public void setEcpVisit(Long ecpVisit) {
        this.ecpVisit = ecpVisit;
    }

    public void setPushNotificationInfo(ArrayList<PushNotificationInfo> pushNotificationInfo) {
        this.pushNotificationInfo = pushNotificationInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getBlueLight() {
        return blueLight;
    }

    public void setBlueLight(int blueLight) {
        this.blueLight = blueLight;
    }
}
