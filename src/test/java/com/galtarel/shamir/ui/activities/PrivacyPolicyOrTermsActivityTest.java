package com.galtarel.shamir.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The terms and the privacy policy from the bundled pages: the privacy page for its own address,
 * the terms for any other.
 */
@RunWith(AppTestRunner.class)
public class PrivacyPolicyOrTermsActivityTest {

    private static String shown(String url, String title) throws Exception {
        PrivacyPolicyOrTermsActivity screen = Robolectric.buildActivity(PrivacyPolicyOrTermsActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        assertEquals(title, screen.getSupportActionBar().getTitle());
        String page = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
        screen.getAssets().open(page.substring("file:///android_asset/".length())).close();
        return page;
    }

    @Test
    public void showsTheBundledPrivacyPolicyOrTerms() throws Exception {
        assertEquals("file:///android_asset/privacy_policy.html", shown("file:///android_asset/privacy_policy.html", "Privacy Policy"));
        assertEquals("file:///android_asset/terms_of_use_June_20_2016_.html", shown("https://example.com/terms", "Terms of Use"));
    }
}
