// Stand-in for Google Play services' awareness LocationFence: makes the entering and exiting fences of a circle.
package com.google.android.gms.awareness.fence;

public final class LocationFence {

    private LocationFence() {
    }

    public static AwarenessFence entering(double latitude, double longitude, double radius) {
        return new AwarenessFence();
    }

    public static AwarenessFence exiting(double latitude, double longitude, double radius) {
        return new AwarenessFence();
    }
}
