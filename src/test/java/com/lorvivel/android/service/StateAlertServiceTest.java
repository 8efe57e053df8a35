package com.lorvivel.android.service;

import com.galtarel.shamir.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.WifiScanner;
import com.lorvivel.dashboard.activity.TransparentPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A scan that finds the location permission missing alerts the user: the alert becomes a
 * notification, which opens the transparent screen that asks for the permission.
 */
@RunWith(AppTestRunner.class)
public class StateAlertServiceTest {

    @Test
    public void aMissingLocationPermissionIsAskedForFromTheAlertsNotification() {
        Application context = RuntimeEnvironment.getApplication();
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        preferences.resetPreferences();
        preferences.setAccessToken("sdk-token");
        preferences.setLocationPermissionDefined(true);
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        WifiScanner.getInstance().scan(context, true, null);
        Intent alert = null;
        for (Intent sent : shadowOf(context).getBroadcastIntents())
            if ("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT".equals(sent.getAction()) && sent.getStringExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO") != null)
                alert = sent;
        assertNotNull(alert);

        // The host's receiver of the alert hands it to the SDK's alert service.
        StateAlertService service = Robolectric.setupService(StateAlertService.class);
        service.onHandleWork(alert);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = Manifest.permission.ACCESS_FINE_LOCATION.hashCode();
        Notification notification = shadowOf(notifications).getNotification(id);
        assertNotNull(notification);

        // Until the user answers, further alerts show nothing.
        notifications.cancelAll();
        service.onHandleWork(alert);
        assertEquals(0, shadowOf(notifications).size());

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        TransparentPermissionActivity screen = Robolectric.buildActivity(TransparentPermissionActivity.class, opened).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(1789, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(preferences.isPermissionHandled());
    }
}
