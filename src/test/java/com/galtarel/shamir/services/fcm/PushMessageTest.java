package com.galtarel.shamir.services.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Host;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.ui.activities.SplashActivity;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.app.AppBackend;

/**
 * Pushes as they reach the app: a start intent of the messaging service, the data as its extras.
 */
@RunWith(AppTestRunner.class)
public class PushMessageTest {

    @Test
    public void aMessagePushPostsANotificationThatOpensTheSplash() {
        deliver(new Intent().putExtra("message", "Your report is ready"));

        Notification posted = notifications().getNotification(MyFirebaseMessagingService.REPORT_NOTIFICATION_ID);
        assertEquals("Your report is ready", shadowOf(posted).getContentText());
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isFromReportNotification", false));
    }

    @Test
    public void anIsLivePushTellsTheBackendAndShowsNothing() throws Exception {
        final AppBackend backend = Host.signUp(Robolectric.buildActivity(Activity.class).setup().get());
        final int before = backend.received("endUsers/isLive").size();

        deliver(new Intent().putExtra("type", "IS_LIVE"));
        Waiting.until("the isLive call", () -> backend.received("endUsers/isLive").size() > before);
        assertEquals(SecurePreferences.getInstance().getToken(),
                backend.received("endUsers/isLive").get(before).get("authToken").getAsString());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void aNotificationBlockIsShownAsItComesAndDataWithoutAMessageIsNot() {
        deliver(new Intent().putExtra("other", "value"));
        assertTrue(notifications().getAllNotifications().isEmpty());

        deliver(new Intent().putExtra("gcm.notification.body", "Hello").putExtra("message", "ignored"));
        assertEquals("Hello", shadowOf(notifications().getAllNotifications().get(0)).getContentText());
    }

    private static void deliver(Intent push) {
        push.setAction("com.google.firebase.MESSAGING_EVENT");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
