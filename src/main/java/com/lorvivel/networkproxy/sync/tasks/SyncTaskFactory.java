/*
 * Builds the concrete SyncTask for a SyncType. Both overloads map each type to its class with the
 * same switch. The first overload uses each class's constructor without a force flag, and the
 * second passes isForceSync through where the class accepts it. A type with no case yields null,
 * so a new SyncType needs a case in both switches, and callers must handle null.
 */
package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

public class SyncTaskFactory {

    public SyncTask createTask(Context context, SyncType syncType, SyncSource source, SyncListener listener) {
        // Switching on a null syncType throws NullPointerException rather than returning null.
        switch (syncType) {
            case CHANNELS:
                return new ChannelsSync(context, source, listener);
            case BLE:
                return new BleSync(context, source, listener);
            case WIFI:
                return new WifiSyncTask(context, source, listener);
            case DEBUG_LOGS:
                return new DebugLogsSync(context, source, listener);
            case RAT_LOGS:
                return new RatLogsSync(context, source, listener);
            case SENSORS:
                return new SensorsSync(context, source, listener);
            case DEVICE_STATE:
                return new DeviceStateSync(context, source, listener);
            case USER_NODES:
                return new UserNodesSync(context, source, listener);
            case GENERAL_COMMANDS:
                return new GeneralCommandsSync(context, source, listener);
            case SILENT_PUSH_A_POINTS:
                // Both silent-push types map to SilentPushSync, told apart by its
                // SilentPushSyncType argument.
                return new SilentPushSync(context, source, SilentPushSync.SilentPushSyncType.ACCESS_POINTS, listener);
            case SILENT_PUSH_LOCATION:
                return new SilentPushSync(context, source, SilentPushSync.SilentPushSyncType.LOCATION, listener);
            case MONITORING:
                // MONITORING ignores the caller's source and always uses SystemMonitoringSync.
                return new MonitoringSync(context, SyncSource.SystemMonitoringSync, listener);
            case USER_ATTRS:
                return new UserAttributesSyncTask(context, source, listener);
            case ENGAGEMENTS:
                return new EngagementSync(context, source, listener);
        }
        return null;
    }

    public SyncTask createTask(Context context, SyncType syncType, boolean isForceSync, SyncSource source, SyncListener listener) {
        switch (syncType) {
            case CHANNELS:
                return new ChannelsSync(context, isForceSync, source, listener);
            case BLE:
                return new BleSync(context, isForceSync, source, listener);
            case WIFI:
                return new WifiSyncTask(context, isForceSync, source, listener);
            case DEBUG_LOGS:
                return new DebugLogsSync(context, isForceSync, source, listener);
            case RAT_LOGS:
                return new RatLogsSync(context, isForceSync, source, listener);
            case SENSORS:
                return new SensorsSync(context, isForceSync, source, listener);
            case DEVICE_STATE:
                return new DeviceStateSync(context, isForceSync, source, listener);
            case USER_NODES:
                return new UserNodesSync(context, isForceSync, source, listener);
            case GENERAL_COMMANDS:
                return new GeneralCommandsSync(context, isForceSync, source, listener);
            case SILENT_PUSH_A_POINTS:
                // The silent-push constructors take no force flag, so this overload drops
                // isForceSync for them.
                return new SilentPushSync(context, source, SilentPushSync.SilentPushSyncType.ACCESS_POINTS, listener);
            case SILENT_PUSH_LOCATION:
                return new SilentPushSync(context, source, SilentPushSync.SilentPushSyncType.LOCATION, listener);
            case MONITORING:
                // As in the other overload, the given source is replaced by SystemMonitoringSync.
                return new MonitoringSync(context, isForceSync, SyncSource.SystemMonitoringSync, listener);
            case USER_ATTRS:
                return new UserAttributesSyncTask(context, isForceSync, source, listener);
            case ENGAGEMENTS:
                return new EngagementSync(context, isForceSync, source, listener);
        }
        return null;
    }
}
