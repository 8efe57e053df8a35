package com.lorvivel.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galtarel.shamir.AppTestRunner;
import com.lorvivel.networkproxy.data.response.LoginResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The backend's answer to the SDK's sign-in, as LoginCommand handles it.
 */
@RunWith(AppTestRunner.class)
public class LoginCommandTest {

    @Test
    public void aSignInWhoseCreationDateDoesNotParseIsStillCompleted() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        LoginResponse answer = LoginResponse.fromJson(new JSONObject().put("loginState", "Normal")
                .put("userCreated", "2026-12-18T10:00:00.123+02:00").put("accessToken", "token1").put("lorvivelId", "user1"));
        new LoginCommand(context, new Intent()).handleLoginResponse(answer);
        assertEquals("token1", SdkPreferences.getInstance(context).getAccessToken());
        assertEquals("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE", shadowOf(context).getBroadcastIntents().get(0).getAction());
    }
}
