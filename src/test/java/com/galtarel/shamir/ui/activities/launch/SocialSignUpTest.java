package com.galtarel.shamir.ui.activities.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Screens;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.UUID;

import backend.app.AppBackend;

/**
 * Sign-up with a Google or Facebook account, from where their SDKs hand the app the signed-in
 * account (the sign-in services themselves are not here): a new account signs up, a known one
 * logs in; both lead on to the tutorial.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = SocialSignUpTest.FacebookGraph.class)
public class SocialSignUpTest {

    @Before
    public void setUp() throws Exception {
        AppBackend.startOnce();
        Device.installPlayServices();
        SecurePreferences.getInstance().clearSecureSharedPreferences();
    }

    @Test
    public void googleAccountSignsUpThenLogsIn() throws Exception {
        JSONObject account = new JSONObject().put("id", UUID.randomUUID().toString()).put("email", UUID.randomUUID() + "@example.com")
                .put("displayName", "Dana Levi").put("expirationTime", "0").put("obfuscatedIdentifier", "dana").put("grantedScopes", new org.json.JSONArray());
        Intent result = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        for (boolean known : new boolean[]{false, true}) {
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            launch.onActivityResult(9001, Activity.RESULT_OK, result);
            assertEquals(OnBoardingActivity.class.getName(), Screens.next(launch).getComponent().getClassName());
            // Only the login of a known account marks the tutorial as seen.
            assertEquals(known, SecurePreferences.getInstance().hasTutorialBeenShown());
        }
    }

    @Test
    public void facebookAccountSignsUp() throws Exception {
        FacebookGraph.me = new JSONObject().put("id", UUID.randomUUID().toString()).put("name", "Dana Levi")
                .put("first_name", "Dana").put("last_name", "Levi").put("email", UUID.randomUUID() + "@example.com");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.cbFacebook).performClick();
        ShadowActivity.IntentForResult login = shadowOf(launch).getNextStartedActivityForResult();
        shadowOf(launch).getNextStartedActivity();

        // Facebook's login screen answers with the user's token for the permissions asked.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), FacebookGraph.me.getString("id"),
                Arrays.asList("public_profile", "email"), null, null, null, null, null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        shadowOf(launch).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));

        assertEquals(OnBoardingActivity.class.getName(), Screens.next(launch).getComponent().getClassName());
        assertTrue(SecurePreferences.getInstance().hasToken());
        assertFalse(SecurePreferences.getInstance().hasTutorialBeenShown());
    }

    /** Facebook's Graph API as the signed-in user sees it: a request for "me" answers with the user's profile. */
    @Implements(GraphRequest.class)
    public static class FacebookGraph {
        static JSONObject me;
        @RealObject
        private GraphRequest mRequest;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() throws Exception {
            Constructor<GraphResponse> answer = GraphResponse.class.getDeclaredConstructor(GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
            answer.setAccessible(true);
            GraphResponse response = answer.newInstance(mRequest, null, me.toString(), me);
            new Handler(Looper.getMainLooper()).post(() -> mRequest.getCallback().onCompleted(response));
            return null;
        }
    }
}
