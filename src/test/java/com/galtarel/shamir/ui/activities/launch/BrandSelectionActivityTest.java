package com.galtarel.shamir.ui.activities.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Screens;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.app.AppBackend;

/**
 * Brand selection, started directly (this build's splash routes past it): the brands of the SIM's
 * country from the backend; the one tapped is stored and the launch screen follows.
 */
@RunWith(AppTestRunner.class)
public class BrandSelectionActivityTest {

    @Test
    public void tappedBrandIsStoredAndTheLaunchScreenFollows() throws Exception {
        AppBackend.startOnce();
        SecurePreferences.getInstance().clearSecureSharedPreferences();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        BrandSelectionActivity screen = Robolectric.buildActivity(BrandSelectionActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleView);
        Screens.await("the brands", () -> list.getChildCount() == 1 ? list : null);

        screen.findViewById(R.id.tvNext).performClick();
        assertEquals("Please select a brand", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        assertEquals("Vista Optique", ((TextView) list.getChildAt(0).findViewById(R.id.tvBrandName)).getText().toString());
        list.getChildAt(0).findViewById(R.id.linearMain).performClick();
        screen.findViewById(R.id.tvNext).performClick();
        assertEquals(LaunchActivity.class.getName(), Screens.next(screen).getComponent().getClassName());
        assertEquals(10, SecurePreferences.getInstance().getBrandId());
    }
}
