package com.galtarel.shamir;

import static org.junit.Assert.assertTrue;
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
 * The SDK as a signed-in user has it, pointed at a new SDK backend stand-in; and the wait for
 * the SDK's background work, whose answers (Volley's) come on the main looper.
 */
public final class SdkSignIn {

    private SdkSignIn() {
    }

    public static SdkBackend start(Context context) throws IOException {
        SdkBackend backend = SdkBackend.start();
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        preferences.resetPreferences();
        preferences.setEnvironment(new Environment(backend.url(), backend.url(), LorvivelEnvironmentType.PRODUCTION, false));
        preferences.setAccessToken("sdk-token");
        return backend;
    }

    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }
}
