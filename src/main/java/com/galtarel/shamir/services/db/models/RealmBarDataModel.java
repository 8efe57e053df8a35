/*
 * Stores one bar entry as a Realm record. It holds numeric readings (amount, percentage, mid,
 * ranking), display texts, two int image values and boolean flags, each reached only through its
 * own getter and setter with no logic or checks. Because the class extends RealmObject, each
 * private field is a stored column, so renaming, retyping or adding a field changes the schema and
 * needs a Realm migration. On a managed instance, setters must run inside a write transaction.
 * Unset fields read back as null, 0 or false.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmBarDataModel extends RealmObject {

    /**
     * type is a free String that nothing here restricts. No field carries a primary key
     * annotation, so Realm does not stop several records from sharing the same type.
     */
    private String type;
    /**
     * amount is a double while percentage is an int, and the class never relates the two, so any
     * derivation of one from the other happens in the caller.
     */
    private double amount;
    private int percentage;
    private int mid;
    private String unitOfMeasure;
    private boolean isGoodToCheck;

    /**
     * smallIcon and detailsImage are stored as plain ints that the model neither checks nor
     * resolves, and they read 0 until set.
     */
    private int smallIcon;
    private int detailsImage;
    private String typeName;
    private String unitOfMeasureText;
    private String detailsText;
    private String exposuresInfo;
    private boolean isNeedBetaImage;
    private boolean isLifeStyleType;
    private boolean isExposureType;
    private int ranking;
    /**
     * The five stage texts are separate columns with no count or index, so code that walks the
     * stages must call the five getters in turn, and any unset stage reads as null.
     */
    private String firstStageText;
    private String secondStageText;
    private String thirdStageText;
    private String fourthStageText;
    private String fifthStageText;
    private boolean isNeedActivation;

    /**
     * barValueText is stored apart from amount and percentage, so it keeps its last set value when
     * those numbers change.
     */
    private String barValueText;

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(final double amount) {
        this.amount = amount;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(final int percentage) {
        this.percentage = percentage;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(final int mid) {
        this.mid = mid;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(final String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public boolean isGoodToCheck() {
        return isGoodToCheck;
    }

    /**
     * This is the only writer of the field that isGoodToCheck() returns. Its name differs from
     * both the getter and the field, so callers must use this exact name.
     */
    public void setIsGodToCheck(final boolean isGoodToCheck) {
        this.isGoodToCheck = isGoodToCheck;
    }

    public void setSmallIcon(final int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setDetailsImage(final int detailsImage) {
        this.detailsImage = detailsImage;
    }

    public void setTypeName(final String typeName) {
        this.typeName = typeName;
    }

    public void setDetailsText(final String detailsText) {
        this.detailsText = detailsText;
    }

    public void setExposuresInfo(final String exposuresInfo) {
        this.exposuresInfo = exposuresInfo;
    }

    public void setIsNeedBetaImage(final boolean isNeedBetaImage) {
        this.isNeedBetaImage = isNeedBetaImage;
    }

    public void setUnitOfMeasureText(final String unitOfMeasureText) {
        this.unitOfMeasureText = unitOfMeasureText;
    }

    public void setIsLifeStyleType(final boolean isLifeStyleType) {
        this.isLifeStyleType = isLifeStyleType;
    }

    public void setIsExposureType(final boolean isExposureType) {
        this.isExposureType = isExposureType;
    }

    public String getDetailsText() {
        return detailsText;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getDetailsImage() {
        return detailsImage;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getExposuresInfo() {
        return exposuresInfo;
    }

    public boolean isNeedBetaImage() {
        return isNeedBetaImage;
    }

    public String getUnitOfMeasureText() {
        return unitOfMeasureText;
    }

    public boolean isLifeStyleType() {
        return isLifeStyleType;
    }

    public boolean isExposureType() {
        return isExposureType;
    }

    public void setRanking(final int ranking) {
        this.ranking = ranking;
    }

    public void setFirstStageText(final String firstStageText) {
        this.firstStageText = firstStageText;
    }

    public void setSecondStageText(final String secondStageText) {
        this.secondStageText = secondStageText;
    }

    public void setThirdStageText(final String thirdStageText) {
        this.thirdStageText = thirdStageText;
    }

    public void setFourthStageText(final String fourthStageText) {
        this.fourthStageText = fourthStageText;
    }

    public void setFifthStageText(final String fifthStageText) {
        this.fifthStageText = fifthStageText;
    }

    public int getRanking() {
        return ranking;
    }

    public String getFirstStageText() {
        return firstStageText;
    }

    public String getSecondStageText() {
        return secondStageText;
    }

    public String getThirdStageText() {
        return thirdStageText;
    }

    public String getFourthStageText() {
        return fourthStageText;
    }


    public String getFifthStageText() {
        return fifthStageText;
    }

    public void setBarValueText(final String barValueText) {
        this.barValueText = barValueText;
    }

    public String getBarValueText() {
        return barValueText;
    }

    public boolean isNeedActivation() {
        return isNeedActivation;
    }

    /**
     * Like the other boolean flags, isNeedActivation is false on a new object until this setter is
     * called.
     */
    public void setIsNeedActivation(final boolean isNeedActivation) {
        this.isNeedActivation = isNeedActivation;
    }
}
