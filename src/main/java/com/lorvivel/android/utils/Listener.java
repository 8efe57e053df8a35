/*
 * Callback contract: one hook when connected, one when disconnected.
 */
package com.lorvivel.android.utils;

/**
 * Listener.
 */
public interface Listener {

    void onConnected();

    void onDisconnected();
}
