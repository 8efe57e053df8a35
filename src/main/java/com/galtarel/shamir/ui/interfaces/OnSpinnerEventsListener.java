/*
 * Notifies the listener when a spinner's dropdown opens and when it closes.
 */
package com.galtarel.shamir.ui.interfaces;

public interface OnSpinnerEventsListener {

    void onSpinnerOpened();

    void onSpinnerClosed();

}
