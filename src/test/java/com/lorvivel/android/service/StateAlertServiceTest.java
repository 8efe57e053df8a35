package com.lorvivel.android.service;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.JobWork;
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
import android.provider.Settings;

import com.lorvivel.api.SdkPreferences;
import com.lorvivel.dashboard.activity.TransparentPermissionActivity;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.standalonesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A scan that finds the location permission missing, or location switched off, alerts the user:
 * the alert's broadcast reaches the SDK's receiver, which hands it to the alert service, and the
 * alert becomes a notification; the permission's opens the transparent screen that asks for it.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class StateAlertServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aMissingLocationPermissionIsAskedForFromTheAlertsNotification() throws Exception {
        SdkPreferences preferences = signedIn();
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        scan();
        int id = Manifest.permission.ACCESS_FINE_LOCATION.hashCode();
        Notification notification = shadowOf(notifications).getNotification(id);
        assertNotNull(notification);

        // Until the user answers, further alerts show nothing.
        notifications.cancelAll();
        scan();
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

    @Test
    public void locationSwitchedOffIsShownAsTheSensorsAlert() throws Exception {
        signedIn();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);

        scan();
        Notification notification = shadowOf(notifications).getNotification(SensorType.location.ordinal());
        assertEquals(context.getString(R.string.sensors_notification_title), shadowOf(notification).getContentTitle());
        assertEquals(1, shadowOf(notifications).size());
    }

    private SdkPreferences signedIn() {
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        preferences.resetPreferences();
        preferences.setAccessToken("sdk-token");
        preferences.setLocationPermissionDefined(true);
        return preferences;
    }

    /** A Wi-Fi scan request; it and its alerts' broadcasts are delivered, and the work they enqueue runs. */
    private void scan() throws Exception {
        context.sendBroadcast(new Intent("com.lorvivel.android.ACTION_SCAN_VAP").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        JobWork.runWork(context);
    }
}
