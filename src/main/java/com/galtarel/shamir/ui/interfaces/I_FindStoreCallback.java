/*
 * Store-finder callbacks for no GPS, an address tap with coordinates, or a call-store tap with
 * name and phone.
 */
package com.galtarel.shamir.ui.interfaces;

public interface I_FindStoreCallback {

    void onNoGpsCallback();

    void onAddressClick(String address, double latitude, double longitude);

    void onCallStoreClick(String name, String phone);
}
