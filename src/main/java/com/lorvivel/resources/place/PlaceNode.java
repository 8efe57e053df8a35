package com.lorvivel.resources.place;

/**
 * A place of the user as the host app sees it.
 */
public class PlaceNode {
    public final String lorvivelId;
    public final String name;
    public final String address;

    public PlaceNode(String lorvivelId, String name, String address) {
        this.lorvivelId = lorvivelId;
        this.name = name;
        this.address = address;
    }
}
