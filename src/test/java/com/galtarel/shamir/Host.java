package com.galtarel.shamir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galtarel.shamir.services.fcm.MyFirebaseMessagingService;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivel.android.authentication.AuthenticateManager;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.core.environment.Environment;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;

import org.robolectric.Robolectric;

import backend.app.AppBackend;
import backend.sdk.SdkBackend;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the tests' host does beside Robolectric: signs a user up at the app's backend stand-in,
 * signs the SDK in against a new SDK backend stand-in, and delivers that stand-in's pushes.
 */
public final class Host {

    private Host() {
    }

    /** A new user signed up at the app's backend stand-in, which it returns; its tokens are stored. */
    public static AppBackend signUp(Activity activity) throws Exception {
        AppBackend backend = AppBackend.startOnce();
        SecurePreferences.getInstance().clearSecureSharedPreferences();
        RequestsManager.getInstance().signUp(activity, "secret1", UUID.randomUUID() + "@example.com", "Dana", -1L, "EMAIL", null);
        Waiting.until("the sign-up", () -> SecurePreferences.getInstance().hasToken());
        return backend;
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
     * A new SDK backend stand-in, where the SDK's default servers point, and an SDK that never
     * signed in (its singletons outlive a test).
     */
    public static SdkBackend sdkBackend(Context context) throws IOException {
        SdkBackend backend = SdkBackend.start();
        System.setProperty("lorvivel.backend.url", backend.url());
        SdkPreferences.getInstance(context).resetPreferences();
        AuthenticateManager.getInstance().reset();
        return backend;
    }

    /**
     * A new SDK backend stand-in and the app's SDK client signed in against it as the app's first
     * start leaves it: the anonymous sign-in's auth push delivered, then the work it starts run
     * (labels, event definitions, devices, capabilities). The test takes JobWork among its shadows.
     */
    public static SdkBackend signedInClient(Context context) throws Exception {
        SdkBackend backend = sdkBackend(context);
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
        LorvivelPushCommandFactory.getInstance().isLorvivelPush(context, awaitPush("the auth push", backend, "push-token"), null);
        JobWork.runWork(context);
        return backend;
    }

    /**
     * The SDK backend's first push to the app's push token, delivered to the app's messaging
     * service as a device delivers a push.
     */
    public static void deliverSdkPush(SdkBackend backend) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Map.Entry<String, String> data : awaitPush("the SDK's push", backend, FirebaseInstanceId.getInstance().getToken()).entrySet()) {
            push.putExtra(data.getKey(), data.getValue());
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    /** The first push that the SDK backend sends to the push token, waited for. */
    public static Map<String, String> awaitPush(String what, SdkBackend backend, String pushToken) {
        return Screens.await(what, () -> {
            List<Map<String, String>> pushes = backend.takePushes(pushToken);
            return pushes.isEmpty() ? null : pushes.get(0);
        });
    }
}
