package com.lorvivel.resources.place;

/**
 * Result of the deprecated addPlace; failures carry no detail.
 */
public interface AddPlaceCallback {

    void onSuccess(PlaceNode placeNode);

    void onFailure();
}
