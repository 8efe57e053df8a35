/*
 * Bare success or error signal with no result data and no error details.
 */
package com.galtarel.shamir.ui.interfaces;

public interface I_RealmListenerCallback {

    void onSuccess();

    void onError();
}
