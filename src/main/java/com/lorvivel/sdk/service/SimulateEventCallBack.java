package com.lorvivel.sdk.service;

/**
 * The host app's callback of simulateAnEvent.
 */
public interface SimulateEventCallBack {

    void onSuccess(String eventName);

    void onFailure(String eventName, String message);
}
