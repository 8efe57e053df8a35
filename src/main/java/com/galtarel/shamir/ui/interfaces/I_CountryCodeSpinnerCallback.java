/*
 * Delivers a selected CountryCodeObject together with an int selection id from the caller.
 */
package com.galtarel.shamir.ui.interfaces;

import com.galtarel.shamir.utils.objects.CountryCodeObject;

public interface I_CountryCodeSpinnerCallback {

    void onItemSelected(CountryCodeObject countryCodeObject, int selectionId);

}
