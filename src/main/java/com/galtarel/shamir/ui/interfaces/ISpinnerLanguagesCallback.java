/*
 * Delivers the LanguageObject selected in a spinner to the listener.
 */
package com.galtarel.shamir.ui.interfaces;

import com.galtarel.shamir.utils.objects.LanguageObject;

public interface ISpinnerLanguagesCallback {

    void onItemSelected(LanguageObject languageObject);
}
