package com.lorvivel.networkproxy.sync;

/**
 * A task's own end-of-sync handling, which passes the result on to its SyncListener.
 */
public interface SyncCallback extends SyncListener {
}
