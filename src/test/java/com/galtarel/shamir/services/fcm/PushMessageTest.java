package com.galtarel.shamir.services.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PushMessageTest {

    @Test
    public void aMessagePushPostsANotificationThatOpensTheSplash() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "Your report is ready");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(MyFirebaseMessagingService.REPORT_NOTIFICATION_ID);
        assertNotNull(posted);
        assertEquals("Your report is ready", shadowOf(posted).getContentText());
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isFromReportNotification", false));
    }
}
