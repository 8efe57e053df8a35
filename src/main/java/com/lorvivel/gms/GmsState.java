package com.lorvivel.gms;

import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * In-memory state of the Play services requests: the sync source that the next reported location
 * forces a sync with (set by a silent push). Cleared on logout.
 */
public class GmsState {

    private static SyncSource syncSource = SyncSource.NotDefined;

    public static synchronized void setSyncSource(SyncSource source) {
        syncSource = source == null ? SyncSource.NotDefined : source;
    }

    /**
     * Returns the stored source once; later calls give NotDefined until another is set.
     */
    public static synchronized SyncSource takeSyncSource() {
        SyncSource source = syncSource;
        syncSource = SyncSource.NotDefined;
        return source;
    }

    public static synchronized void clear() {
        syncSource = SyncSource.NotDefined;
    }
}
