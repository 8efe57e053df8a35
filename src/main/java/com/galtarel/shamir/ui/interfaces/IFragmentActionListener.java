/*
 * Lets a fragment ask its host to log out or to call registerGcm.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IFragmentActionListener {

    void logout();

    void registerGcm();
}
