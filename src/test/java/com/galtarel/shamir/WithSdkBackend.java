package com.galtarel.shamir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import backend.sdk.SdkBackend;

/**
 * A test that starts signed in against a new SDK backend stand-in (Host.signedInSdkBackend), which
 * stops after it.
 */
public abstract class WithSdkBackend {

    protected Application context;
    protected SdkBackend backend;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = signedIn();
    }

    protected SdkBackend signedIn() throws Exception {
        return Host.signedInSdkBackend(context);
    }

    @After
    public void stopTheBackend() {
        backend.stop();
    }

    /** The next start of that service among the services started so far, or null. */
    protected Intent started(Class<?> service) {
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; )
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName()))
                return intent;
        return null;
    }
}
