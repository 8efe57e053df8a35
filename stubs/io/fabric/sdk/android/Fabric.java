// Stand-in for Fabric's io.fabric.sdk.android.Fabric: takes the kits the app starts; no crash-reporting service is reached.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
