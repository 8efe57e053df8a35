package com.lorvivel.api;

/**
 * Reports the capabilities answer as it comes; SyncCapabilitiesCommand reads its JSON.
 */
public class CapabilitiesListener extends BaseListener {
    public CapabilitiesListener(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }
}
