package com.galtarel.shamir.ui.activities.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Screens;
import com.galtarel.shamir.ui.customWidgets.CustomSquareEditText;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.UUID;

import backend.app.AppBackend;

/**
 * Sign-up with email: the form's checks, then the backend's sign-up, the stored tokens and the
 * tutorial.
 */
@RunWith(AppTestRunner.class)
public class SignUpWithEmailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppBackend.startOnce();
        Device.installPlayServices();
        SecurePreferences.getInstance().clearSecureSharedPreferences();
    }

    private static SignUpWithEmailActivity fill(String email) {
        SignUpWithEmailActivity screen = Robolectric.buildActivity(SignUpWithEmailActivity.class).setup().get();
        ((CustomSquareEditText) screen.findViewById(R.id.cetName)).setText("Dana");
        ((CustomSquareEditText) screen.findViewById(R.id.cetEmail)).setText(email);
        ((CustomSquareEditText) screen.findViewById(R.id.cetPassword)).setText("secret1");
        screen.findViewById(R.id.tvAppBlueButton).performClick();
        return screen;
    }

    @Test
    public void signUpStoresTheTokensAndOpensTheTutorial() throws Exception {
        SignUpWithEmailActivity bad = fill("dana@");
        CustomSquareEditText email = (CustomSquareEditText) bad.findViewById(R.id.cetEmail);
        assertEquals(bad.getString(R.string.invalid_email), ((TextView) email.findViewById(R.id.tvErrorMessage)).getText().toString());
        assertNull(shadowOf(bad).getNextStartedActivity());

        String address = UUID.randomUUID() + "@example.com";
        SignUpWithEmailActivity screen = fill(address);
        assertEquals(OnBoardingActivity.class.getName(), Screens.next(screen).getComponent().getClassName());
        assertNotNull(SecurePreferences.getInstance().getToken());
        assertNotNull(SecurePreferences.getInstance().getRefreshToken());

        // The same address again: the backend refuses it and the screen says why.
        SignUpWithEmailActivity again = fill(address);
        assertEquals(again.getString(R.string.email_already_exists), Screens.errorShown(again));
    }
}
