package com.lorvivel.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Screens;
import com.galtarel.shamir.WithSdkClient;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.JobWork;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.ui.interfaces.ILorvivelCallback;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.resources.authentication.AuthenticateCallback;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.sdk.object.AuthenticationRequest;
import com.lorvivel.sdk.object.BaseAuthenticationRequest;
import com.lorvivel.standalonesdk.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signing in with a phone number against the SDK backend stand-in, which sends the code by SMS:
 * the light screen that the app's LorvivelManager opens, and the full screen flow (permissions,
 * phone, SMS code) that a request for the full UI opens.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class PhoneSignInTest extends WithSdkClient {

    private static final String PHONE = "+972501234567";

    private final Object[] told = new Object[1];
    private final ILorvivelCallback callback = new ILorvivelCallback() {
        @Override
        public void onSuccess(AuthenticateData authenticateData) {
            told[0] = authenticateData;
        }

        @Override
        public void onError(int errorCode) {
            told[0] = errorCode;
        }
    };

    private final AuthenticateCallback answer = new AuthenticateCallback() {
        @Override
        public void onSuccess(AuthenticateData data) {
            told[0] = data;
        }

        @Override
        public void onFailure(int code) {
            told[0] = code;
        }
    };

    @Test
    public void theAppsPhoneSignInTakesTheSmsCodeOnTheLightScreen() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        LorvivelManager.getInstance().authenticateWithLorvivel(app, PHONE, callback);
        Intent started = Screens.await("the sign-in screen", () -> shadowOf(context).getNextStartedActivity());
        AppAuthenticationLightActivity screen = Robolectric.buildActivity(AppAuthenticationLightActivity.class, started).setup().get();
        String code = awaitCode();
        Waiting.until("the code dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.phone_number);
        TextInputLayout layout = dialog.findViewById(R.id.text_input_layout_phone_number);
        field.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiting.until("the wrong code's error", () -> layout.getError() != null);
        assertEquals("code is invalid", layout.getError().toString());

        field.setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiting.until("the permission request", () -> shadowOf(screen).getLastRequestedPermission() != null);
        assertNotNull(SdkPreferences.getInstance(context).getAccessToken());
        screen.onRequestPermissionsResult(1789, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        JobWork.runWork(context);
        Waiting.until("the sign-in's answer", () -> told[0] != null);
        assertEquals(SdkPreferences.getInstance(context).getLorvivelId(), ((AuthenticateData) told[0]).getLorvivelUserId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anInjectedNumberThatIsNoPhoneNumberIsAskedForOnTheLightScreen() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        LorvivelManager.getInstance().authenticateWithLorvivel(app, "call me", callback);
        Intent started = Screens.await("the sign-in screen", () -> shadowOf(context).getNextStartedActivity());
        Robolectric.buildActivity(AppAuthenticationLightActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no phone dialog shown", dialog != null && dialog.isShowing());
        assertEquals("", ((EditText) dialog.findViewById(R.id.phone_number)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Waiting.until("the sign-in's answer", () -> told[0] != null);
        assertEquals(5, told[0]);
    }

    @Test
    public void aPhoneSignInWhoseRouteFailsCanBeTriedAgain() {
        client.forgetMe(message -> true);
        Waiting.until("the sign-out", () -> !client.isLoggedIn());
        backend.stop();
        AuthenticationRequest request = new AuthenticationRequest();
        request.setPhone(PHONE);
        for (int attempt = 0; attempt < 2; attempt++) {
            told[0] = null;
            client.authenticate(request, answer);
            Waiting.until("the sign-in's answer", () -> told[0] != null);
            assertEquals(28, told[0]);
        }
    }

    /**
     * The screen's view that shows on top: the last fragment added.
     */
    private static View shown(AppAuthenticationActivity screen) {
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    private String awaitCode() {
        return Screens.await("the SMS", () -> {
            List<String> sms = backend.takeSms(PHONE);
            return sms.isEmpty() ? null : sms.get(0);
        }).replaceAll("[^0-9]", "");
    }

    @Test
    public void theFullScreensTakeThePermissionsThePhoneAndTheSmsCode() throws Exception {
        Device.signApp();
        client.forgetMe(message -> true);
        Waiting.until("the sign-out", () -> !client.isLoggedIn());
        AuthenticationRequest request = new AuthenticationRequest();
        request.setType(BaseAuthenticationRequest.AuthenticationType.FullAuthenticationUi);
        request.setPhone(PHONE);
        assertTrue(client.authenticate(request, answer));
        AppAuthenticationActivity screen = Robolectric.buildActivity(AppAuthenticationActivity.class,
                Screens.await("the sign-in screens", () -> shadowOf(context).getNextStartedActivity())).setup().get();
        Waiting.until("the authorized app", () -> screen.getAuthorizedApp() != null);
        screen.findViewById(R.id.approve_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View phoneScreen = shown(screen);
        phoneScreen.findViewById(R.id.approve_layout).performClick();
        assertEquals(context.getString(R.string.lorvivel_sdk_error_msg_invalidate_phone_number),
                ((TextInputLayout) phoneScreen.findViewById(R.id.authentication_fragment_email_edit_text_lyt)).getError().toString());
        ((EditText) phoneScreen.findViewById(R.id.authentication_fragment_email_edit_text)).setText(PHONE);
        phoneScreen.findViewById(R.id.approve_layout).performClick();
        JobWork.runWork(context);
        String code = awaitCode();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) shown(screen).findViewById(R.id.confirm_phone_code)).setText(code);
        shown(screen).findViewById(R.id.approve_layout).performClick();
        JobWork.runWork(context);
        Waiting.until("the permission request", () -> shadowOf(screen).getLastRequestedPermission() != null);
        screen.onRequestPermissionsResult(1789, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        JobWork.runWork(context);
        Waiting.until("the sign-in's answer", () -> told[0] != null);
        assertEquals(SdkPreferences.getInstance(context).getLorvivelId(), ((AuthenticateData) told[0]).getLorvivelUserId());
        assertTrue(screen.isFinishing());
    }
}
