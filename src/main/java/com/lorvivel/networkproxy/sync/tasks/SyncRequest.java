/*
 * Describes one request to sync a set of types. It holds a random UUID identifying the request,
 * the types, whether to force the sync, and an optional callback for the whole bundle.
 */
package com.lorvivel.networkproxy.sync.tasks;

import android.support.annotation.NonNull;

import com.lorvivel.networkproxy.sync.SyncBundleCallback;
import com.lorvivel.networkproxy.sync.SyncType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class SyncRequest {
    private UUID uuid;
    private ArrayList<SyncType> types;
    private boolean forceSync;
    private SyncBundleCallback listener;

    public SyncRequest(boolean forceSync, SyncType... types) {
        uuid = UUID.randomUUID();
        this.forceSync = forceSync;
        // The varargs array is copied into a new list, so later changes to the caller's array do
        // not affect it.
        this.types = new ArrayList<>(types.length);
        this.types.addAll(Arrays.asList(types));
    }

    public SyncRequest(boolean forceSync, SyncBundleCallback listener, @NonNull SyncType... types) {
        this(forceSync, types);
        // The listener stays null when the constructor without a callback is used.
        this.listener = listener;
    }

    public UUID getUuid() {
        return uuid;
    }

    public ArrayList<SyncType> getTypes() {
        return types;
    }

    public SyncBundleCallback getListener() {
        return listener;
    }

    public boolean isForceSync() {
        return forceSync;
    }

}
