package com.galtarel.shamir.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Screens;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.OnBoardingActivity;
import com.galtarel.shamir.ui.activities.launch.QuestionnaireActivity;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The splash screen's routing: by the stored state, by a dynamic link, and offline.
 */
@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        SecurePreferences.getInstance().clearSecureSharedPreferences();
    }

    private static Intent route(Uri link) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).setData(link);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash stays up three seconds at least.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Screens.next(splash);
    }

    @Test
    public void firstStartOpensTheLaunchScreen() throws Exception {
        assertEquals(LaunchActivity.class.getName(), route(null).getComponent().getClassName());
        // The remote config that the splash fetched was activated.
        assertFalse(FirebaseRemoteConfig.getInstance().activateFetched());
    }

    @Test
    public void signedInUserIsRoutedByTutorialAndQuestionnaire() throws Exception {
        SecurePreferences preferences = SecurePreferences.getInstance();
        preferences.setToken("token");
        assertEquals(OnBoardingActivity.class.getName(), route(null).getComponent().getClassName());
        preferences.setTutorialShown(true);
        assertEquals(QuestionnaireActivity.class.getName(), route(null).getComponent().getClassName());
        preferences.setQuestiionnaireFilled(true);
        assertEquals(MainActivity.class.getName(), route(null).getComponent().getClassName());
    }

    @Test
    public void dynamicLinkOpensAPageOfTheMainScreenOnlyWhenSignedIn() throws Exception {
        Uri report = Uri.parse("https://shamir.page.link/open=report/brand_id=12");
        // Not signed in: the link's page is ignored; this build is no brand's, so the brand id is not kept.
        assertEquals(LaunchActivity.class.getName(), route(report).getComponent().getClassName());
        assertEquals(-1, SecurePreferences.getInstance().getBrandId());
        SecurePreferences.getInstance().setToken("token");
        assertEquals("reportPage", route(report).getStringExtra("pageToOpen"));
        assertEquals("bookNowPage", route(Uri.parse("https://shamir.page.link/open=book")).getStringExtra("pageToOpen"));
    }

    @Test
    public void offlineShowsRetryOrExit() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo online = manager.getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        connectivity.setActiveNetworkInfo(online);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LaunchActivity.class.getName(), Screens.next(splash).getComponent().getClassName());

        connectivity.setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
