package com.galtarel.shamir;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.lorvivel.android.authentication.AuthenticateManager;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.core.environment.Environment;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;

import backend.sdk.SdkBackend;

import java.io.IOException;
import java.util.List;
import java.util.Map;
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

    /**
     * A new SDK backend stand-in and the app's SDK client signed in against it as the app's first
     * start leaves it: the anonymous sign-in's auth push delivered, then the work it starts run
     * (labels, event definitions, devices, capabilities). The test takes JobWork among its shadows.
     */
    public static SdkBackend signedInClient(Context context) throws Exception {
        SdkBackend backend = SdkBackend.start();
        System.setProperty("lorvivel.backend.url", backend.url());
        SdkPreferences.getInstance(context).resetPreferences();
        AuthenticateManager.getInstance().reset();
        LorvivelManager.getInstance().initLorvivelConnection(context);
        LorvivelManager.getInstance().getClient().authenticate(new AnonymousAuthenticationRequest("push-token"), new AnonymousAuthenticateCallBack() {
            @Override
            public void onSuccess(AnonymousAuthenticateData data) {
            }

            @Override
            public void onFailure(int code) {
                throw new AssertionError("sign-in failed: " + code);
            }
        });
        final List<Map<String, String>>[] pushes = new List[1];
        if (!await(() -> !(pushes[0] = backend.takePushes("push-token")).isEmpty()))
            throw new AssertionError("no auth push came");
        LorvivelPushCommandFactory.getInstance().isLorvivelPush(context, pushes[0].get(0), null);
        JobWork.runWork(context);
        return backend;
    }
}
