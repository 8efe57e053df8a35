package com.lorvivel.networkproxy.sync;

/**
 * The kinds of data a sync uploads; SyncTaskFactory maps each to its task. The name is also the key
 * of the type's last sync time in SdkPreferences.
 */
public enum SyncType {
    CHANNELS,
    BLE,
    WIFI,
    DEBUG_LOGS,
    RAT_LOGS,
    SENSORS,
    DEVICE_STATE,
    USER_NODES,
    GENERAL_COMMANDS,
    SILENT_PUSH_A_POINTS,
    SILENT_PUSH_LOCATION,
    MONITORING,
    USER_ATTRS,
    ENGAGEMENTS
}
