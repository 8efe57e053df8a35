package com.lorvivel.networkproxy.sync;

/**
 * Told when a sync task of one type ends.
 */
public interface SyncListener {

    void onSyncCompleted(SyncType syncType, boolean isForceSync);

    void onSyncFailed(SyncType syncType, boolean isForceSync, String description, int errorCode, boolean isAborted);
}
