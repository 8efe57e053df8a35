package com.galtarel.shamir.services.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * One analytics event reaches Firebase with its parts, brand and user, and Facebook under the same name.
 */
@RunWith(AppTestRunner.class)
public class FirebaseAnalyticsManagerTest {

    @Test
    public void anEventIsLoggedToFirebaseAndMirroredToFacebook() {
        SecurePreferences.getInstance().setBrandId(7);
        SecurePreferences.getInstance().setUserId("user-1");
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        FirebaseAnalyticsManager.getInstance().logEvent(FirebaseAnalyticsManager.CATEGORY_SIGN_UP,
                FirebaseAnalyticsManager.ACTION_SUBMIT, FirebaseAnalyticsManager.LABEL_EMAIL);

        Bundle sent = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLastEventParameters("SignupSubmitEmail");
        assertEquals("Submit", sent.getString(FirebaseAnalyticsManager.ACTION));
        assertEquals(7, sent.getInt(FirebaseAnalyticsManager.BRAND_ID));
        assertEquals("user-1", sent.getString(FirebaseAnalyticsManager.USER_ID));
        boolean mirrored = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            mirrored |= item.msg.contains("\"_eventName\":\"SignupSubmitEmail\"");
        }
        assertTrue(mirrored);
    }
}
