/*
 * Fills the size and marker coordinates into a static map URL template.
 */
package com.lorvivel.android.utils;

import android.graphics.Bitmap;


import java.util.Locale;

public class StaticMapUrls {
    private static Bitmap cachedBitmap;

    public static String buildStaticMapUrl(double lat, double lon, int mapWidth, int mapHeight) {
        // Locale.US with four decimals keeps a dot as the decimal separator; for example, 2.35222
        // becomes "2.3522".
        String markerLongitude = String.format(Locale.US, "%.4f", lon);
        String markerLatitude = String.format(Locale.US, "%.4f", lat);

        return com.lorvivel.api.StaticMapUrls.markerUrl
                .replaceAll("WIDTH", String.valueOf(mapWidth))
                .replaceAll("HEIGHT", String.valueOf(mapHeight))
                .replaceAll("LATITUDE", markerLatitude)
                .replaceAll("LONGITUDE", markerLongitude);
    }
}
