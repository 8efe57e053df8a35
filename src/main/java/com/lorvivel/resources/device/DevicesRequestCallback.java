package com.lorvivel.resources.device;

/**
 * Result of the known-devices request, or the SDK's error code.
 */
public interface DevicesRequestCallback {

    void onSuccess(DevicesResponseData data);

    void onFailure(int errorCode);
}
