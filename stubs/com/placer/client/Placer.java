// Stand-in for another maker's location service client, com.placer.client.Placer: nothing in this app activates it.
package com.placer.client;

import android.content.Context;

public class Placer {

    public static boolean isActive(Context context) {
        return false;
    }

    public static void deactivate(Context context) {
    }
}
