/*
 * Single no-argument callback, onNextPopUp, that takes no data from the caller.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IPopupFlowCallback {

    void onNextPopUp();
}
