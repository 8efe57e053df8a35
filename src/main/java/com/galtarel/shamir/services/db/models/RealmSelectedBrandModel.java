/*
 * Persists the selected brand as a Realm record holding its name, id, language, country code, logo
 * address and store count. Access is through plain getters and setters with no checks.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmSelectedBrandModel extends RealmObject {

    private String name;
    /**
     * brandId and numOfStores are ints that default to 0. Nothing here marks brandId as a primary
     * key, so Realm allows several records with the same id.
     */
    private int brandId;
    private String lang;
    private String countryCode;
    /**
     * logoUrl is held as a raw String that the model neither parses nor fetches.
     */
    private String logoUrl;
    private int numOfStores;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(final int brandId) {
        this.brandId = brandId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(final String lang) {
        this.lang = lang;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(final String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getNumOfStores() {
        return numOfStores;
    }

    public void setNumOfStores(final int numOfStores) {
        this.numOfStores = numOfStores;
    }
}
