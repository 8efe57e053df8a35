package com.galtarel.shamir.services.model.objects;

import com.google.gson.annotations.SerializedName;

/**
 * One exposure or activity bar of the tracking information.
 */
public class BarData {

    @SerializedName("type")
    private String mType;

    @SerializedName("amount")
    private double mAmount;

    @SerializedName("percentage")
    private int mPercentage;

    @SerializedName("mid")
    private int mMid;

    @SerializedName("unitOfMeasure")
    private String mUnitOfMeasure;

    @SerializedName("barStage")
    private int mBarStage;

    /**
     * The four stage limits, lowest first.
     */
    @SerializedName("barRanges")
    private int[] mBarRanges;

    public String getType() {
        return mType;
    }

    public double getAmount() {
        return mAmount;
    }

    public int getPercentage() {
        return mPercentage;
    }

    public int getMid() {
        return mMid;
    }

    public String getUnitOfMeasure() {
        return mUnitOfMeasure;
    }

    public int getBarStage() {
        return mBarStage;
    }

    public int[] getBarRanges() {
        return mBarRanges;
    }
}
