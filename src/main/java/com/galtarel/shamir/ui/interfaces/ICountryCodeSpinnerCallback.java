/*
 * Callback that reports a chosen phone country code as an int and the phone-number text
 * separately.
 */
package com.galtarel.shamir.ui.interfaces;

public interface ICountryCodeSpinnerCallback {

    void onPhoneCountryCodeCallback(int countryPhoneCode);

    void onPhoneStringCallback(String phoneNumber);
}
