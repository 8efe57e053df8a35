package com.galtarel.shamir.services.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.app.AppBackend;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The app's network layer against the backend stand-in: sign-up, login and the token refresh.
 */
@RunWith(AppTestRunner.class)
public class RequestsManagerTest {
    private AppBackend mBackend;
    private Activity mActivity;
    private String mEmail;

    @Before
    public void setUp() throws Exception {
        mBackend = AppBackend.startOnce();
        mBackend.setTokenLifetimeMillis(60 * 60 * 1000L);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mEmail = UUID.randomUUID() + "@example.com";
    }

    @Test
    public void signUpThenLogin() {
        TokenResponse signedUp = signUp().result;
        assertFalse(signedUp.isOnBoard());
        assertEquals(signedUp.getAuthToken(), SecurePreferences.getInstance().getToken());

        TokenResponse loggedIn = login("secret1").result;
        assertEquals(signedUp.getUserId(), loggedIn.getUserId());
        assertNotEquals(signedUp.getAuthToken(), loggedIn.getAuthToken());
        assertEquals(loggedIn.getRefreshToken(), SecurePreferences.getInstance().getRefreshToken());
    }

    @Test
    public void loginFailsForWrongPasswordOrUnknownUser() {
        String invalid = RuntimeEnvironment.getApplication().getString(R.string.invalid_user_credentials);
        assertEquals(invalid, login("secret1").failure);
        signUp();
        Outcome<TokenResponse> wrongPassword = login("wrong");
        assertNull(wrongPassword.result);
        assertEquals(invalid, wrongPassword.failure);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.email_already_exists), signUp().failure);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallsReplayed() {
        mBackend.setTokenLifetimeMillis(0);
        String expired = signUp().result.getAuthToken();
        mBackend.setTokenLifetimeMillis(60 * 60 * 1000L);

        // As the main screen opens: its tracking information and the user's code, at once; each
        // call refreshes with the stored refresh token.
        Outcome<UserInfo> info = new Outcome<>();
        Outcome<GetUserCodeResponse> code = new Outcome<>();
        RequestsManager.getInstance().getUserInfo(info);
        RequestsManager.getInstance().getUserCode(code);
        assertNotNull(info.await().result);
        assertNotNull(code.await().result.getUserCode());
        assertNotNull(SecurePreferences.getInstance().getToken());
        assertNotEquals(expired, SecurePreferences.getInstance().getToken());

        // Without a refresh token the server still knows, the listener hears of the bad token.
        mBackend.setTokenLifetimeMillis(0);
        signUp(UUID.randomUUID() + "@example.com");
        SecurePreferences.getInstance().setRefreshToken("unknown");
        Outcome<GetUserCodeResponse> refused = new Outcome<>();
        RequestsManager.getInstance().getUserCode(refused);
        assertTrue(refused.await().invalidToken);
        assertNull(SecurePreferences.getInstance().getToken());
    }

    private Outcome<TokenResponse> signUp() {
        return signUp(mEmail);
    }

    private Outcome<TokenResponse> signUp(String email) {
        Outcome<TokenResponse> outcome = new Outcome<>();
        // As LaunchBaseFragment and SignUpWithEmailActivity call it: password, email, name.
        RequestsManager.getInstance().signUp(mActivity, "secret1", email, "Dana", -1L, "EMAIL", outcome);
        return outcome.await();
    }

    private Outcome<TokenResponse> login(String password) {
        Outcome<TokenResponse> outcome = new Outcome<>();
        RequestsManager.getInstance().login(mActivity, password, mEmail, outcome);
        return outcome.await();
    }

    /** Retrofit answers on the main looper, which the test runs until the listener is called. */
    private static class Outcome<T> implements OnRequestManagerResponseListener<T> {
        T result;
        String failure;
        boolean invalidToken;
        private boolean mDone;

        @Override
        public void onRequestSucceed(T responseObject) {
            result = responseObject;
            mDone = true;
        }

        @Override
        public void onRequestFailed(String failedReason) {
            failure = failedReason;
            mDone = true;
        }

        @Override
        public void onInvalidToken() {
            invalidToken = true;
            mDone = true;
        }

        Outcome<T> await() {
            Waiting.until("the answer", () -> mDone);
            return this;
        }
    }
}
