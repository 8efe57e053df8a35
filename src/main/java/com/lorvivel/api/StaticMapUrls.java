/*
 * Holds Google Maps Static and Place Photo URL templates whose placeholder tokens callers replace.
 */
package com.lorvivel.api;

/**
 * Static Google maps API URLs
 */
public class StaticMapUrls {

    public static final String apiKey = ServerConfig.accessToken;

    /**
     * Placeholder words such as LATITUDE, WIDTH and HEIGHT are literal text to be substituted. The
     * key comes from ServerConfig.accessToken.
     */
    private static final String staticMapBaseUrl = "https://maps.googleapis.com/maps/api/staticmap?center=LATITUDE,LONGITUDE&size=WIDTHxHEIGHT&zoom=17&key=" + apiKey;
    /**
     * %7C is the URL-encoded "|" separator in Google's marker syntax.
     */
    public static final String markerUrl = staticMapBaseUrl + "&markers=color:red%7Ccolor:red%7Clabel:%7CLATITUDE,LONGITUDE&";
    public static final String routeUrl = staticMapBaseUrl + "&maptype=roadmap&markers=color:blue%7Clabel:A%7CSTART_LAT,START_LON&markers=color:green%7Clabel:B%7CEND_LAT,END_LON";
    public static final String placePhotoUrl = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=REQUEST_WIDTH&photoreference=PHOTO_REFERENCE&sensor=true&key=" + apiKey;
}
