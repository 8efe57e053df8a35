package com.lorvivel.networkproxy.sync;

import java.util.UUID;

/**
 * Told once every type of a SyncRequest has ended, with the request's id.
 */
public interface SyncBundleCallback {

    void onSyncBundleComplete(UUID bundleId);
}
