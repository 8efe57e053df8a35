package com.lorvivel.android.object;

/**
 * The saved device state as the Wi-Fi scanner reads it: the same preference and JSON as
 * DeviceState, with the connected router's signal level under the name level.
 */
public class StateMonitor extends DeviceState {

    public static StateMonitor fromJson(String json) {
        StateMonitor monitor = new StateMonitor();
        monitor.read(json);
        return monitor;
    }

    public int getLevel() {
        return getRssi();
    }

    public void setLevel(int level) {
        setRssi(level);
    }
}
