package com.galtarel.shamir.ui.activities.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Screens;
import com.galtarel.shamir.Host;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.customWidgets.CustomSquareEditText;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Login with email, reached from the sign-up screen: a wrong password, then the tutorial for a user
 * not yet on board and the main screen for one who is; forgot password writes to support.
 */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    private static LoginActivity logIn(String email, String password) throws Exception {
        SignUpWithEmailActivity signUp = Robolectric.buildActivity(SignUpWithEmailActivity.class).setup().get();
        Screens.tapLink((TextView) signUp.findViewById(R.id.tvLoginExtraText), signUp.getString(R.string.login));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Screens.next(signUp)).setup().get();
        ((CustomSquareEditText) login.findViewById(R.id.cetEmail)).setText(email);
        ((CustomSquareEditText) login.findViewById(R.id.cetPassword)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
        return login;
    }

    @Test
    public void loginOpensTheTutorialOrTheMainScreen() throws Exception {
        Device.installPlayServices();
        Host.signUp(Robolectric.buildActivity(Activity.class).setup().get());
        String email = SecurePreferences.getInstance().getEmail();

        LoginActivity wrong = logIn(email, "wrong");
        assertEquals(wrong.getString(R.string.invalid_user_credentials), Screens.errorShown(wrong));
        LoginActivity login = logIn(email, "secret1");
        assertEquals(OnBoardingActivity.class.getName(), Screens.next(login).getComponent().getClassName());

        // The main screen's first call marks the user as on board.
        final AtomicReference<UserInfo> tracked = new AtomicReference<>();
        RequestsManager.getInstance().getUserInfo(new OnRequestManagerResponseListener<UserInfo>() {
            @Override
            public void onRequestSucceed(UserInfo info) {
                tracked.set(info);
            }

            @Override
            public void onRequestFailed(String reason) {
            }

            @Override
            public void onInvalidToken() {
            }
        });
        Screens.await("the tracking information", tracked::get);
        login = logIn(email, "secret1");
        assertEquals(MainActivity.class.getName(), Screens.next(login).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordWritesToSupport() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.tapLink((TextView) login.findViewById(R.id.tvForgotYourPassword), login.getString(R.string.password));
        DialogFragment dialog = Screens.dialogShown(login);
        dialog.getDialog().findViewById(R.id.tvAppBlueButton).performClick();
        Intent mail = Screens.next(login).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
