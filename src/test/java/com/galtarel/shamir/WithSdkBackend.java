package com.galtarel.shamir;

import android.app.Application;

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
}
