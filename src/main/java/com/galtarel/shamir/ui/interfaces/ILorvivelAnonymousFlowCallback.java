package com.galtarel.shamir.ui.interfaces;

/**
 * Ends the anonymous Lorvivel flow with either a success or a failure callback.
 */
public interface ILorvivelAnonymousFlowCallback {

    void onSuccessLorvivelFlow();

    void onFailedLorvivelFlow();
}
