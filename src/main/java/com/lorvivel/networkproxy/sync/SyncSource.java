package com.lorvivel.networkproxy.sync;

/**
 * What started a sync; sent with each request. Intents carry it as its ordinal
 * ("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE").
 */
public enum SyncSource {
    NotDefined,
    ErrorCantExtractSource,
    ScheduledSync,
    SyncSecondaryCollections,
    SystemMonitoringSync,
    DataSyncJobService,
    NightSyncJob,
    SyncDataAfterEvent,
    EventDetectedLocally,
    AppGoesToTheForeground,
    Authentication,
    SilentPush,
    PowerConnected,
    ExitDeviceIdle,
    SyncAirplaneModeNotActive,
    RetryAfterNetworkConnection,
    ServiceCommandSync,
    ApiServices
}
