/*
 * Receives a login failure as a message string; there is no success callback here.
 */
package com.galtarel.shamir.ui.interfaces;

public interface ILoginCallListener {

    void onLoginFail(String errMsg);

}
