package com.galtarel.shamir.services.network.responses.getEcpByCountry;

import com.google.gson.annotations.SerializedName;

/**
 * One brand (eye-care professional) of the country list, also the "brand" of getBrandById.
 */
public class GetEcpByCountryBrandItemResponse {

    @SerializedName("brandId")
    private int brandId;

    @SerializedName("name")
    private String name;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("lang")
    private String lang;

    @SerializedName("logoUrl")
    private String logoUrl;

    @SerializedName("numOfStores")
    private int numOfStores;

    /**
     * The row's selection on the brand screen; never sent or received.
     */
    private transient boolean isSelected;

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLang() {
        return lang;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getNumOfStores() {
        return numOfStores;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
