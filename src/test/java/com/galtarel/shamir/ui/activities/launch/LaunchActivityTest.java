package com.galtarel.shamir.ui.activities.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Screens;
import com.galtarel.shamir.ui.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The launch hub: email sign-up, Facebook, and the terms and privacy links, each to its screen.
 */
@RunWith(AppTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void eachChoiceOpensItsScreen() throws Exception {
        Device.installPlayServices();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        launch.findViewById(R.id.cbEmail).performClick();
        assertEquals(SignUpWithEmailActivity.class.getName(), Screens.next(launch).getComponent().getClassName());
        Screens.tapLink((TextView) launch.findViewById(R.id.tvCreateNewAccount), "new account");
        assertEquals(SignUpWithEmailActivity.class.getName(), Screens.next(launch).getComponent().getClassName());

        launch.findViewById(R.id.cbFacebook).performClick();
        assertEquals("com.facebook.FacebookActivity", Screens.next(launch).getComponent().getClassName());

        TextView links = (TextView) launch.findViewById(R.id.tvTermsAndPrivacy);
        Screens.tapLink(links, "Terms of Use");
        assertPage(Screens.next(launch), "Terms of Use", "file:///android_asset/terms_of_use_June_20_2016_.html");
        Screens.tapLink(links, "Privacy Policy");
        assertPage(Screens.next(launch), "Privacy Policy", "file:///android_asset/privacy_policy.html");
    }

    /** The web view screen that the link opened shows the bundled page under its title. */
    private static void assertPage(Intent link, String title, String url) {
        AppCompatActivity page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        assertEquals(title, page.getSupportActionBar().getTitle());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
