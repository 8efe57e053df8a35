package com.galtarel.shamir.services.lorvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.JobWork;
import com.galtarel.shamir.Host;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.ui.activities.AboutActivity;
import com.galtarel.shamir.ui.interfaces.ILorvivelAnonymousFlowCallback;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.lorvivel.android.authentication.AuthenticateManager;
import com.lorvivel.api.SdkPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.app.AppBackend;
import backend.sdk.SdkBackend;

/**
 * The SDK link as the main screen makes it: the SDK's anonymous sign-in with the push token, its
 * auth push coming back through the app's messaging service, the SDK user sent to the app's
 * backend; a logout makes the SDK forget the user.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class LorvivelManagerTest {

    private SdkBackend mSdkBackend;

    @After
    public void tearDown() {
        mSdkBackend.stop();
    }

    @Test
    public void theSdkUserIsLinkedAtTheBackendAndForgottenOnLogout() throws Exception {
        Activity activity = signedUpWithSdkAt((mSdkBackend = SdkBackend.start()).url());
        String[] outcome = startLink(activity);
        Host.deliverSdkPush(mSdkBackend);
        // The work the auth push starts; its event definitions end the sign-in.
        JobWork.runWork(activity);
        Waiting.until("the flow's end", () -> outcome[0] != null);
        assertEquals("linked", outcome[0]);

        final AppBackend backend = AppBackend.startOnce();
        List<JsonObject> linked = backend.received("endUsers/SetLorvivelUserDetails");
        JsonObject sent = linked.get(linked.size() - 1);
        assertEquals(SecurePreferences.getInstance().getToken(), sent.get("authToken").getAsString());
        assertEquals(SecurePreferences.getInstance().getLorvivelUserId(), sent.get("lorvivelUserId").getAsString());
        String sdkToken = LorvivelManager.getInstance().getClient().getUserAccessToken();
        assertEquals(sdkToken, sent.get("lorvivelAccessToken").getAsString());
        assertTrue(SecurePreferences.getInstance().isLorvivelUserDetailsSent());

        final String appToken = SecurePreferences.getInstance().getToken();
        ((AboutActivity) activity).logout();
        Waiting.until("the SDK's logout", () -> !LorvivelManager.getInstance().getClient().isLoggedIn());
        assertFalse(mSdkBackend.knowsToken(sdkToken));
        Waiting.until("the backend's logout", () -> backend.received("endUsers/logout").toString().contains(appToken));
    }

    @Test
    public void aLinkThatFindsNoServerFailsAndCanBeTriedAgain() throws Exception {
        mSdkBackend = SdkBackend.start();
        mSdkBackend.stop();
        Activity activity = signedUpWithSdkAt(mSdkBackend.url());
        String[] outcome = startLink(activity);
        Waiting.until("the flow's end", () -> outcome[0] != null);
        assertEquals("failed", outcome[0]);

        System.setProperty("lorvivel.backend.url", (mSdkBackend = SdkBackend.start()).url());
        startLink(activity);
        final String pushToken = FirebaseInstanceId.getInstance().getToken();
        Waiting.until("the auth push", () -> !mSdkBackend.takePushes(pushToken).isEmpty());
    }

    /** An app user signed up, on a screen, with the SDK's servers at the given address and no SDK user. */
    private static Activity signedUpWithSdkAt(String url) throws Exception {
        System.setProperty("lorvivel.backend.url", url);
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        SdkPreferences.getInstance(activity).resetPreferences();
        AuthenticateManager.getInstance().reset();
        Host.signUp(activity);
        LorvivelManager.getInstance().initLorvivelConnection(activity);
        return activity;
    }

    /** The main screen's anonymous flow; its outcome comes as "linked" or "failed". */
    private static String[] startLink(Activity activity) {
        final String[] outcome = new String[1];
        LorvivelManager.getInstance().anonymousAuthenticationFlow(activity, new ILorvivelAnonymousFlowCallback() {
            @Override
            public void onSuccessLorvivelFlow() {
                outcome[0] = "linked";
            }

            @Override
            public void onFailedLorvivelFlow() {
                outcome[0] = "failed";
            }
        });
        return outcome;
    }
}
