package com.lorvivel.ratatouille.channels;

/**
 * The channels the native side reads; the name is passed as the channel key.
 */
public enum RatatouilleChannelName {
    ActivityRecognition,
    Bluetooth,
    Charger,
    Location,
    MobileSteps,
    Router,
    Satellites,
    VisibleAccessPoints
}
