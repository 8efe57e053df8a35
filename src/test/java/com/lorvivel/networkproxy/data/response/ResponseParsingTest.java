package com.lorvivel.networkproxy.data.response;

import com.galtarel.shamir.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.lorvivel.android.object.LoginState;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ResponseParsingTest {

    @Test
    public void authAnswerGivesTokensOrErrors() throws JSONException {
        AuthResponse success = AuthResponse.parse(new JSONObject("{\"status\":\"success\",\"data\":{\"token\":\"app\",\"sdkToken\":\"sdk\"}}"));
        assertEquals("app", success.d.b());
        assertEquals("sdk", success.d.c());

        AuthResponse failure = AuthResponse.parse("{\"status\":\"failure\",\"errors\":[{\"description\":\"bad secret\",\"details\":\"x\"}]}");
        assertEquals("bad secret", failure.errors.get(0).getDescription());
        assertNull(failure.d);
        assertNull(AuthResponse.parse("not json"));
    }

    @Test
    public void loginAndSignUpAnswersTellTheNextStep() throws JSONException {
        LoginResponse login = LoginResponse.fromJson(new JSONObject("{\"loginState\":\"PhoneConfirmation\",\"confirmationToken\":\"c1\"}"));
        assertEquals(LoginState.PhoneConfirmation, login.loginState);
        assertEquals("c1", login.confirmationToken);
        assertEquals(LoginState.Normal, UserResponse.fromJson(new JSONObject("{\"loginState\":\"normal\"}")).loginState);
        assertNull(LoginResponse.fromJson(new JSONObject("{}")).loginState);
    }

    @Test
    public void listsAreReadFromTheirItems() throws JSONException {
        SubscriptionsResponse subscriptions = new SubscriptionsResponse("app1",
                new JSONObject("{\"items\":[{\"eventName\":\"userArrivedHome\",\"identifier\":\"s1\"}]}"));
        assertEquals("app1", subscriptions.getSubscriptions().get(0).appId);
        assertEquals("s1", subscriptions.getSubscriptions().get(0).identifier);

        ApplicationResponse application = new ApplicationResponse("{\"content\":{\"name\":\"Shop\",\"packageName\":\"com.shop\"}}");
        assertEquals("com.shop", application.getPackageName());
        assertNull(new ApplicationResponse("{}").content);
    }
}
