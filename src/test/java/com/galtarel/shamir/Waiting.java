package com.galtarel.shamir;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test side: runs the main looper while work on other threads (Retrofit, Volley, the services'
 * workers) comes to its end, as a device does; the test fails if it doesn't come in time.
 */
public final class Waiting {

    private Waiting() {
    }

    /** Waits up to ten seconds. */
    public static void until(String what, BooleanSupplier done) {
        until(what, 10000, done);
    }

    public static void until(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
