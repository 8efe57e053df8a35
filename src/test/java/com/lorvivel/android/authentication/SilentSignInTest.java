package com.lorvivel.android.authentication;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Host;
import com.galtarel.shamir.Waiting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lorvivel.api.SdkPreferences;
import com.lorvivel.core.environment.Environment;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;

import backend.sdk.SdkBackend;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The anonymous sign-in against the SDK's stand-in backend (a refused empty push token leaves no
 * sign-in in progress): users/silent, then the silent tokens, whose answer comes back as the "lorvivel_tk" push and leaves the tokens stored.
 */
@RunWith(AppTestRunner.class)
public class SilentSignInTest {

    private SdkBackend backend;
    private Context context;

    @Before
    public void pointTheSdkAtTheStandInBackend() throws Exception {
        backend = SdkBackend.start();
        context = RuntimeEnvironment.getApplication();
        SdkPreferences.getInstance(context).resetPreferences();
        SdkPreferences.getInstance(context).setEnvironment(
                new Environment(backend.url(), backend.url(), LorvivelEnvironmentType.PRODUCTION, false));
        AuthenticateManager.getInstance().reset();
    }

    @After
    public void stopTheBackend() {
        backend.stop();
    }

    @Test
    public void anonymousSignInAfterAnEmptyTokenStoresTheTokensThatTheAuthPushBrings() {
        final AnonymousAuthenticateData[] signedUp = new AnonymousAuthenticateData[1];
        final int[] refused = new int[1];
        LorvivelApiClient client = LorvivelApiClient.getClient(context, "app-1", "secret-1");
        assertFalse(client.authenticate(new AnonymousAuthenticationRequest(""), new AnonymousAuthenticateCallBack() {
            @Override
            public void onSuccess(AnonymousAuthenticateData data) {
            }

            @Override
            public void onFailure(int code) {
                refused[0] = code;
            }
        }));
        assertEquals(15, refused[0]);
        assertTrue(client.authenticate(new AnonymousAuthenticationRequest("push-token-1"), new AnonymousAuthenticateCallBack() {
            @Override
            public void onSuccess(AnonymousAuthenticateData data) {
                signedUp[0] = data;
            }

            @Override
            public void onFailure(int code) {
                fail("sign-in failed: " + code);
            }
        }));

        Map<String, String> push = Host.awaitPush("the auth push", backend, "push-token-1");
        assertEquals("lorvivel_tk", push.get("pushType"));
        assertNotNull(signedUp[0].getLorvivelUserId());
        assertTrue(LorvivelPushCommandFactory.getInstance().isLorvivelPush(context, push, null));

        SdkPreferences preferences = SdkPreferences.getInstance(context);
        assertNotNull(preferences.getAccessToken());
        assertNotNull(preferences.getString("app-1"));
    }

    @Test
    public void anAuthPushIsReadOnlyAfterTheTokensWereAskedFor() {
        // A well-formed push of the tokens {"token":"a","sdkToken":"b"}, before any were asked for.
        String push = "{\"content\":\"tk:==QfiImI6Iiblt2bUtGZzJCLiEmI6Iiblt2b0Jye:tk\"}";
        AuthenticateManager.getInstance().parseAuthPush(context, push);
        assertNull(SdkPreferences.getInstance(context).getAccessToken());

        // Asked for, but what came is no token: base64 of "hello", reversed.
        AuthenticateManager.getInstance().startPushAuthentication(context, "unknown-token");
        AuthenticateManager.getInstance().parseAuthPush(context, "{\"content\":\"tk:=8GbsVGa:tk\"}");
        assertNull(SdkPreferences.getInstance(context).getAccessToken());
    }
}
