/*
 * Single callback, onConnected, that carries no connection details.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IGoogleApiCallback {

    void onConnected();
}
