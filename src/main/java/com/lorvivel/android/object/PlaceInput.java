package com.lorvivel.android.object;

/**
 * A place the user picked or typed: a search result known by its place id, or coordinates with
 * an address.
 */
public class PlaceInput {
    public String name;
    public String address;
    public String placeId;
    public double latitude;
    public double longitude;

    public PlaceInput(String name, String address, String placeId) {
        this.name = name;
        this.address = address;
        this.placeId = placeId;
    }
}
