// Stand-in for another maker's location service client, com.placer.client.Placer: nothing in this app activates it.
package com.placer.client;

import android.content.Context;

public class Placer {

    private static boolean active;

    public static synchronized boolean isActive(Context context) {
        return active;
    }

    public static synchronized void deactivate(Context context) {
        active = false;
    }
}
