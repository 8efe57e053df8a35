package com.galtarel.shamir.utils.objects;

/**
 * A row of the phone prefix list: the region ("IL"), its dialling code (972) and its display name.
 * Two rows are equal when their region is, which is how the list finds the SIM's region.
 */
public class CountryCodeObject {
    public String regionCode;
    public int countryCode;
    public String regionName;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CountryCodeObject)) {
            return false;
        }
        String otherRegion = ((CountryCodeObject) other).regionCode;
        return regionCode == null ? otherRegion == null : regionCode.equals(otherRegion);
    }

    @Override
    public int hashCode() {
        return regionCode == null ? 0 : regionCode.hashCode();
    }
}
