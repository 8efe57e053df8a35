package com.galtarel.shamir;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorvivel.api.SdkPreferences;
import com.lorvivel.core.environment.Environment;
import com.lorvivel.core.environment.LorvivelEnvironmentType;

import backend.sdk.SdkBackend;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * What the tests' host does beside Robolectric: waits for background work, and signs the SDK in
 * against a new SDK backend stand-in.
 */
public final class Host {

    private Host() {
    }

    /**
     * Waits up to ten seconds for background work (Volley, worker threads) to reach a state,
     * running the main looper meanwhile as a device does.
     */
    public static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * A started SDK backend stand-in, with the SDK pointed at it and holding an access token.
     */
    public static SdkBackend signedInSdkBackend(Context context) throws IOException {
        SdkBackend backend = SdkBackend.start();
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        preferences.resetPreferences();
        preferences.setEnvironment(new Environment(backend.url(), backend.url(), LorvivelEnvironmentType.PRODUCTION, false));
        preferences.setAccessToken("sdk-token");
        return backend;
    }
}
