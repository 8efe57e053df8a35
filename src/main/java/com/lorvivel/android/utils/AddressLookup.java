/*
 * Turns a latitude and longitude into at most one address with the platform Geocoder, then hands
 * the list to the callback on the calling thread.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public class AddressLookup {

    private Context context;

    protected AddressLookup(Context context) {
        this.context = context;
    }

    public static AddressLookup newInstance(Context context) {
        return new AddressLookup(context);
    }

    /**
     * The callback gets null when no geocoder is present or the lookup throws, so callers must
     * handle null as well as an empty list.
     */
    public final void lookupAddress(double lat, double lon, AddressCallback callback) {
        List<Address> addresses = null;
        try {
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                addresses = geocoder.getFromLocation(lat, lon, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) callback.onAddressesReceived(addresses);
    }

    public interface AddressCallback {
        void onAddressesReceived(List<Address> addressesList);
    }
}
