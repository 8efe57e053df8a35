package com.lorvivel.standalonesdk.events;

/**
 * Told of an event push the SDK received; the event is null when the push could not be read.
 */
public interface LorvivelEventCallBack {

    void lorvivelEventDetected(LorvivelEvent event);
}
