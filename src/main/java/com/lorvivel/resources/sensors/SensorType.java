package com.lorvivel.resources.sensors;

/**
 * The sensors whose state the SDK alerts about; the ordinal travels in intents.
 */
public enum SensorType {
    wifi,
    network,
    location,
    bluetooth
}
