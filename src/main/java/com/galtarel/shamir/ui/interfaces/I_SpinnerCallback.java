/*
 * Reports a spinner selection as the item name and its position.
 */
package com.galtarel.shamir.ui.interfaces;

public interface I_SpinnerCallback {

    void onItemSelected(String name, int selectedPosition);
}
