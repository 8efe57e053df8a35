package com.galtarel.shamir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.galtarel.shamir.ui.activities.SplashActivity;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import io.realm.Realm;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The process start: the Application that the manifest names sets up fonts, Facebook's events,
 * Realm and the user's language.
 */
@RunWith(AppTestRunner.class)
public class ShamirApplicationTest {

    @Test
    public void startSetsUpFontsFacebookRealmAndLanguage() {
        ShamirApplication app = ShamirApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertEquals(app.getString(R.string.avenir_next_lt_pro_regular), CalligraphyConfig.get().getFontPath());
        assertTrue(FacebookSdk.isInitialized());
        Realm.getDefaultInstance().close();

        Locale before = Locale.getDefault();
        try {
            SecurePreferences.getInstance().setUserLanguage("fr");
            Activity screen = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).create().get();
            assertEquals("fr", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            SecurePreferences.getInstance().clearSecureSharedPreferences();
            Locale.setDefault(before);
        }
    }
}
