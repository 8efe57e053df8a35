/*
 * Adds a device name to the app-id request: after AppIdHolder's own extras, the name goes under
 * the EXTRA_DEVICE_NAME key.
 */
package com.lorvivel.api;

import android.content.Intent;

public class DeviceNameRequest extends AppIdHolder {

    private String deviceName;

    public DeviceNameRequest(String appId, String deviceName) {
        super(appId);
        this.deviceName = deviceName;
    }

    @Override
    public void addAppIdExtra(Intent intent) {
        super.addAppIdExtra(intent);
        intent.putExtra("com.lorvivel.android.EXTRA_DEVICE_NAME", deviceName);
    }


}
