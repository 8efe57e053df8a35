package com.galtarel.shamir;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.utils.SecurePreferences;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.app.AppBackend;

/**
 * Test side: runs the main looper while work on other threads (Retrofit, Volley, the services'
 * workers) comes to its end, and signs a user up as the sign-up screen does.
 */
public final class Waiting {

    private Waiting() {
    }

    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new user signed up at the app's backend stand-in; its tokens are stored. */
    public static void signUp(Activity activity) throws Exception {
        AppBackend.startOnce();
        SecurePreferences.getInstance().clearSecureSharedPreferences();
        RequestsManager.getInstance().signUp(activity, "secret1", UUID.randomUUID() + "@example.com", "Dana", -1L, "EMAIL", null);
        until("the sign-up", () -> SecurePreferences.getInstance().hasToken());
    }
}
