package com.galtarel.shamir.ui.activities.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Screens;
import com.galtarel.shamir.ui.dialogs.ErrorDialogFragment;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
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
        LaunchActivity launch = signUpWithFacebook();
        assertEquals(OnBoardingActivity.class.getName(), Screens.next(launch).getComponent().getClassName());
        assertTrue(SecurePreferences.getInstance().hasToken());
        assertFalse(SecurePreferences.getInstance().hasTutorialBeenShown());
    }

    @Test
    public void facebookSignUpKeepsTheBirthday() throws Exception {
        FacebookGraph.me = new JSONObject().put("id", UUID.randomUUID().toString()).put("name", "Dana Levi")
                .put("email", UUID.randomUUID() + "@example.com").put("birthday", "15/03/1990");
        Screens.next(signUpWithFacebook());
        List<JsonObject> signUps = AppBackend.startOnce().received("endUsers/userSignup");
        assertEquals(new GregorianCalendar(1990, Calendar.MARCH, 15).getTimeInMillis(),
                signUps.get(signUps.size() - 1).getAsJsonObject("registrationDetails").get("userDateOfBirth").getAsLong());
    }

    @Test
    public void aGoogleSignInFailedWithoutAMessageUnblocksAndShowsAnError() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.INTERNAL_ERROR)));
        assertTrue(Screens.dialogShown(launch) instanceof ErrorDialogFragment);
        Dialog signingUp = Screens.progressDialog();
        assertEquals(launch.getString(R.string.signing_up), ((TextView) signingUp.findViewById(R.id.error_text)).getText().toString());
        assertFalse(signingUp.isShowing());
    }

    /** The launch screen's Facebook sign-up of the user that FacebookGraph.me describes. */
    private static LaunchActivity signUpWithFacebook() throws Exception {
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
        return launch;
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
