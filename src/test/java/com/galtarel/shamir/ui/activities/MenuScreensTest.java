package com.galtarel.shamir.ui.activities;

import static com.galtarel.shamir.Screens.dialog;
import static com.galtarel.shamir.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Host;
import com.galtarel.shamir.ui.dialogs.ErrorDialogFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The support mail, editing one field for a result, and the remote-config theme
 * test screen.
 */
@RunWith(AppTestRunner.class)
public class MenuScreensTest {

    @Test
    public void feedbackAndSupportLinksWriteToSupport() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tvFeedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.contact_us_button).performClick();
        assertMailToSupport(shadowOf(feedback).getNextStartedActivity());

        // The error dialog's message is a link to the same address.
        feedback.showErrorDialog("Something went wrong");
        dialog(feedback, ErrorDialogFragment.class).findViewById(R.id.tv_base_dialog_message).performClick();
        assertMailToSupport(shadowOf(feedback).getNextStartedActivity());
    }

    @Test
    public void editOneFieldForAResult() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Host.signUp(host);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(host, ProfileActivity.class)).setup().get();
        profile.findViewById(R.id.ctfName).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, started.intent).setup().get();
        EditText field = edit.findViewById(R.id.editText);
        Field hint = TextView.class.getDeclaredField("mHint");
        hint.setAccessible(true);
        assertEquals(profile.getString(R.string.hint_name), String.valueOf(hint.get(field)));

        field.setText("Dana Levi");
        edit.findViewById(R.id.tvOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(profile).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Dana Levi", text(profile.findViewById(R.id.ctfName), R.id.tvMainText));
    }

    @Test
    public void themeTestShowsTheRemoteConfig() throws Exception {
        Device.installPlayServices();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Host.signUp(host);
        FirebaseRemoteConfig.publish("color_primary", "#336699");
        FirebaseRemoteConfig.publish("color_accent", "#FF8800");
        FirebaseRemoteConfig.publish("welcome_message", "Welcome to the test theme");
        // The splash screen fetches and activates the remote config.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(host, SplashActivity.class.getName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(host, MainActivity.class)).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuTest);

        TestActivity test = Robolectric.buildActivity(TestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView welcome = test.findViewById(R.id.tvMainText);
        assertEquals("Welcome to the test theme", welcome.getText().toString());
        assertEquals(Color.parseColor("#FF8800"), welcome.getCurrentTextColor());
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) test.findViewById(R.id.llMain).getBackground()).getColor());
    }

    private static void assertMailToSupport(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
