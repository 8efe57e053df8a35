package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkClient;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.JobWork;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.service.DeviceStateMonitorService;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.DailySummaryData;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.insights.SleepProfileData;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.situation.SituationData;
import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.resources.user.UserPhone;
import com.lorvivel.resources.user.UserPhoneCallbacks;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.object.Permission;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK client as the app's LorvivelManager holds it, against the SDK backend stand-in: its
 * setup and foreground mode, forget me, the push registration and the user data requests.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class LorvivelApiClientTest extends WithSdkClient {

    @Test
    public void theAppsConnectionSetsUpTheClientAndItsForegroundService() {
        assertEquals(context.getString(com.galtarel.shamir.R.string.lorvivel_app_uid), client.getAppUid());
        assertTrue(SdkPreferences.getInstance(context).isForeground());
        DeviceStateMonitorService service = Robolectric.buildService(DeviceStateMonitorService.class, started(DeviceStateMonitorService.class)).create().startCommand(0, 1).get();
        Waiting.until("the foreground notification", () -> shadowOf(service).getLastForegroundNotification() != null);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Shamir", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(DeviceStateTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined));
    }

    @Test
    public void aNewPushTokenIsRegisteredOnceAndPushesGoToIt() throws Exception {
        client.registerFirebaseToken("push-token-2");
        shadowOf(Looper.getMainLooper()).idle();
        JobWork.runWork(context);
        assertEquals("push-token-2", backend.received("api/users/register_device").get(0).get("registration_code").getAsString());

        client.registerFirebaseToken("push-token-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(JobWork.runWork(context).isEmpty());
    }

    @Test
    public void forgetMeRevokesTheTokenAndResetsTheSdkUnlessTheUserSaysNo() {
        String appToken = SdkPreferences.getInstance(context).getString(client.getAppUid());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] answer = {-1};
        client.forgetMe(activity, true, message -> {
            answer[0] = message.arg1;
            return true;
        });
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answer[0]);
        assertTrue(client.isLoggedIn());

        LorvivelManager.getInstance().forgetMe(activity);
        Waiting.until("the sign-out", () -> !client.isLoggedIn());
        assertFalse(backend.knowsToken(appToken));
        assertNull(SdkPreferences.getInstance(context).getAccessToken());
        assertTrue(EventDefinitionTableHandler.getInstance().getAllDefinitions(context).isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, LorvivelReceiver.class)));
    }

    @Test
    public void forgetMeCancelsTheActivationReminderAndTheRawDataSync() {
        new LorvivelReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.google.android.gms")));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        client.forgetMe(message -> true);
        Waiting.until("the sign-out", () -> !client.isLoggedIn());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void userDataComesFromTheBackendForTheAppsToken() throws Exception {
        final Object[] got = new Object[6];
        client.getAppPermissions(new GetPermissionsRequestCallbacks.Stub() {
            @Override
            public void onSuccess(List<Permission> permissions) {
                got[0] = permissions;
            }

            @Override
            public void onFailure(Bundle errorDetails, int errorCode) {
            }
        });
        client.getUserDetails(new UserDetailsCallbacks() {
            @Override
            public void onSuccess(UserDetails data) {
                got[1] = data.getResponse();
            }

            @Override
            public void onFailure(Bundle errorDetails, int errorCode) {
            }
        });
        client.getUserPhone(new UserPhoneCallbacks() {
            @Override
            public void onSuccess(UserPhone data) {
                got[2] = data;
            }

            @Override
            public void onFailure(Bundle errorDetails, int errorCode) {
            }
        });
        client.getUserSituation(new SituationCallbacks() {
            @Override
            public void onSuccess(SituationData data) {
                got[3] = data;
            }

            @Override
            public void onFailure(Bundle errorDetails, int errorCode) {
            }
        }, System.currentTimeMillis());
        client.getDailySummary(System.currentTimeMillis(), new DailySummaryCallbacks() {
            @Override
            public void onSuccess(DailySummaryData data) {
                got[4] = data;
            }

            @Override
            public void onFailure(Bundle errorDetails, int errorCode) {
            }
        });
        client.getSleepProfile(System.currentTimeMillis() - 86400000L, System.currentTimeMillis(), new SleepProfileCallbacks() {
            @Override
            public void onSuccess(SleepProfileData data) {
                got[5] = data;
            }

            @Override
            public void onFailure(Bundle errorDetails, int errorCode) {
            }
        });
        Waiting.until("every answer", () -> Arrays.stream(got).allMatch(Objects::nonNull));
        assertEquals("location", ((List<Permission>) got[0]).get(0).getName());
        assertEquals(SdkPreferences.getInstance(context).getLorvivelId(), ((JSONObject) got[1]).getString("lorvivelId"));

        // A token the backend doesn't know gets the server's refusal.
        SdkPreferences.getInstance(context).putString(client.getAppUid(), "stale-token");
        final int[] failed = new int[1];
        client.getUserDetails(new UserDetailsCallbacks() {
            @Override
            public void onSuccess(UserDetails data) {
            }

            @Override
            public void onFailure(Bundle errorDetails, int errorCode) {
                failed[0] = errorCode;
            }
        });
        Waiting.until("the refusal", () -> failed[0] == 2);
    }
}
