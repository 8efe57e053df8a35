/*
 * Listener that adds a device-found event to the node events of NodeListener.
 */
package com.lorvivel.api;

import com.lorvivel.resources.device.Device;

public interface DeviceCallback extends NodeListener {
    void onDeviceFound(Device device);
}
