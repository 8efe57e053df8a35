/*
 * Callback pair that reports the keyboard going down or coming up.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IKeyboardListener {

    void onKeyboardDown();

    void onKeyboardUp();
}
