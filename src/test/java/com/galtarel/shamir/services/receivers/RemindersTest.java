package com.galtarel.shamir.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/**
 * The GPS-off and Wi-Fi reminders, from the broadcast or alarm that starts each to the notification,
 * and the dismissal that the delete receiver hears.
 */
@RunWith(AppTestRunner.class)
public class RemindersTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private Context mContext;
    private NotificationManager mNotifications;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mNotifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        SecurePreferences.getInstance().clearSecureSharedPreferences();
    }

    @Test
    public void gpsOffOnTheFifthDayPostsAReminderWhoseDismissalEndsTheReminders() throws Exception {
        SecurePreferences.getInstance().setToken("token");
        SecurePreferences.getInstance().setRegistrationDate(System.currentTimeMillis() - 5 * DAY);
        turnGpsOff();

        Notification reminder = shadowOf(mNotifications).getAllNotifications().get(0);
        assertEquals(mContext.getString(R.string.gps_new_notification_title), shadowOf(reminder).getContentTitle());
        assertEquals(mContext.getString(R.string.gps_notification_five_days_message), shadowOf(reminder).getContentText());

        reminder.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SecurePreferences.getInstance().isUserCancelGpsNotification());
        mNotifications.cancelAll();
        SecurePreferences.getInstance().setRegistrationDate(System.currentTimeMillis() - 10 * DAY);
        turnGpsOff();
        assertTrue(shadowOf(mNotifications).getAllNotifications().isEmpty());
    }

    @Test
    public void theWifiAlarmPostsAReminderThatOpensWifiSettingsAndABootSetsItAgain() throws Exception {
        ShamirApplication.getInstance().setWifiAlarm();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf(mNotifications).getNotification(WifiAlarmReceiver.WIFI_NOTIFICATION_ID);
        assertEquals(mContext.getString(R.string.wifi_notification_message), shadowOf(reminder).getContentText());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(reminder.contentIntent).getSavedIntent().getAction());

        // Alarms don't outlive a reboot; the boot receiver, on while they are set, sets them again.
        alarms.getScheduledAlarms().clear();
        mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(mContext, BootReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms.getScheduledAlarms().size());

        // A dismissed reminder cancels the alarms still pending and turns the boot receiver off.
        reminder.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mContext.getPackageManager().getComponentEnabledSetting(new ComponentName(mContext, BootReceiver.class)));
    }

    private void turnGpsOff() {
        LocationManager locations = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mContext.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
