package com.lorvivel.resources.place;

/**
 * Result of addPlace; onFailure gets the SDK's error code and a message.
 */
public interface AddPlaceListener {

    void onSuccess(PlaceNode placeNode);

    void onFailure(int errorCode, String message);
}
