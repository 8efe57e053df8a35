package com.lorvivel.android.receiver;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.JobWork;
import com.galtarel.shamir.WithSdkBackend;
import com.galtarel.shamir.Waiting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorvivel.android.database.AuthorizedAppsTableHandler;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.database.StepsLoggingHandler;
import com.lorvivel.android.service.DeviceStateMonitorService;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The SDK's receiver of system and SDK broadcasts, reached through the manifest's filters.
 */
@RunWith(AppTestRunner.class)
public class LorvivelReceiverTest extends WithSdkBackend {

    private static final int COORDINATOR_JOB = 802160647;
    private static final int COMMAND_JOB = 802160650;

    private JobScheduler jobs;

    @Before
    public void theJobScheduler() {
        jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterABootCollectionRestartsInTheForegroundAsBefore() {
        SdkPreferences.getInstance(context).setForeground(true);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertNotNull(jobs.getPendingJob(COORDINATOR_JOB));
        assertEquals("com.lorvivel.START_FOREGROUND", started(DeviceStateMonitorService.class).getAction());
    }

    @Test
    @Config(shadows = JobWork.class)
    public void anUpdateOfThisAppIsRecordedAndNothingHappensSignedOut() throws Exception {
        DeviceStateTableHandler.getInstance().clearAll(context);
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        JSONObject row = DeviceStateTableHandler.getInstance().queryLatestBatch(context, null).items.optJSONObject(0);
        assertEquals("upgradeApp", row.optString("stateName"));
        assertTrue(JobWork.runWork(context).stream().anyMatch(work -> work.getIntExtra("com.lorvivel.android.EXTRA_COMMAND", 0) == 56));

        jobs.cancelAll();
        SdkPreferences.getInstance(context).setAccessToken(null);
        send(new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED"));
        assertNull(jobs.getPendingJob(COORDINATOR_JOB));
    }

    @Test
    public void anotherAppsLogoutRestartsCoordinationOnlyForThatApp() {
        send(new Intent("com.lorvivel.android.ACTION_USER_LOGGED_OUT").putExtra("com.lorvivel.android.AUTHORIZED_APP", context.getPackageName()));
        assertNull(jobs.getPendingJob(COORDINATOR_JOB));
        send(new Intent("com.lorvivel.android.ACTION_USER_LOGGED_OUT").putExtra("com.lorvivel.android.AUTHORIZED_APP", "com.other.app"));
        assertNotNull(jobs.getPendingJob(COORDINATOR_JOB));
    }

    @Test
    public void aRequiredSyncSendsTheCollectedData() throws Exception {
        StepsLoggingHandler.getInstance().clearAll(context);
        StepsLoggingHandler.getInstance().insertStepsLog(context, System.currentTimeMillis(), 42, 0);
        send(new Intent("com.lorvivel.android.ACTION_DATA_SYNC_REQUIRED"));
        // Until the sent rows leave the table, the sync is still running.
        Waiting.until("the sync", () -> StepsLoggingHandler.getInstance().queryLatestBatch(context, null) == null);
        assertEquals(42, backend.received("api/logging/channels").get(0).getAsJsonArray("steps").get(0).getAsJsonObject().get("steps").getAsInt());
    }

    @Test
    public void anEventRegistrationIsCheckedAgainstTheAppsPermissions() throws Exception {
        AuthorizedAppData app = appAllowedArrivedHome();

        send(register("left_work"));
        Intent response = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals("com.lorvivel.android.ACTION_EVENT_REGISTRATION_RESPONSE", response.getAction());
        assertFalse(response.getBooleanExtra("com.lorvivel.android.EXTRA_SUCCESS", true));
        assertEquals(app.mBroadcastReceiverName, response.getComponent().getClassName());
        assertNull(jobs.getPendingJob(COMMAND_JOB));

        send(register("arrived_home"));
        assertNotNull(jobs.getPendingJob(COMMAND_JOB));
    }

    @Test
    @Config(shadows = JobWork.class)
    public void anEventUnregisteredAfterRegisteringIsRemovedAtTheBackend() throws Exception {
        appAllowedArrivedHome();
        send(register("arrived_home"));
        JobWork.runWork(context);
        assertEquals("arrived_home", backend.received("v1/subscriptions").get(0).get("eventName").getAsString());

        send(register("arrived_home").setAction("com.lorvivel.android.ACTION_UNREGISTER_EVENT"));
        JobWork.runWork(context);
        Waiting.until("the subscription's removal", () -> backend.received("v1/subscriptions").isEmpty());
    }

    /** This app, authorized with the location permission, and the arrived_home event that needs it. */
    private AuthorizedAppData appAllowedArrivedHome() throws Exception {
        Permission location = Permission.fromJson(new JSONObject("{\"name\":\"location\"}"));
        AuthorizedAppData app = new AuthorizedAppData("Shamir", "app-1", null, context.getPackageName(), null, null);
        app.mBroadcastReceiverName = "com.galtarel.shamir.EventsReceiver";
        app.mPermissions.add(location);
        AuthorizedAppsTableHandler.getInstance().save(context, app);
        EventDefinition arrival = EventDefinition.fromJson(new JSONObject("{\"name\":\"arrived_home\",\"code\":\"E1\",\"lorvivelId\":\"d1\",\"permissions\":[{\"name\":\"location\"}]}"));
        EventDefinitionTableHandler.getInstance().clearAll(context);
        EventDefinitionTableHandler.getInstance().saveDefinition(arrival, context);
        return app;
    }

    private static Intent register(String eventName) {
        return new Intent("com.lorvivel.android.ACTION_REGISTER_EVENT")
                .putExtra("com.lorvivel.android.EXTRA_TOKEN", "app-token")
                .putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventName);
    }
}
