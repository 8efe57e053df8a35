/*
 * Tells the listener whether a dialog must be shown or is not needed.
 */
package com.galtarel.shamir.ui.interfaces;

public interface I_HuaweiCallback {

    void onShowDialog();

    void onNoNeedForDialog();
}
