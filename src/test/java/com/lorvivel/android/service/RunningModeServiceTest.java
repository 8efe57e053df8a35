package com.lorvivel.android.service;

import com.galtarel.shamir.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvivel.android.database.RunningModeHandler;
import com.lorvivel.standalonesdk.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The running mode notification of a runner: its button starts (or stops) a run, which is stored
 * for the channels sync and flips the notification.
 */
@RunWith(AppTestRunner.class)
public class RunningModeServiceTest {

    @Test
    public void theNotificationsButtonStartsARunThenOffersToStopIt() {
        Application context = RuntimeEnvironment.getApplication();
        RunningModeHandler.getInstance().clearAll(context);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RunningModeService.updateNotification(context, true);

        tap(context, shadowOf(notifications).getNotification(1));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent work = sent.get(sent.size() - 1).getParcelableExtra("RUNNING_MODE_INTENT");
        Robolectric.setupService(RunningModeService.class).onHandleWork(work);

        JSONArray rows = RunningModeHandler.getInstance().queryLatestBatch(context, null).items;
        assertEquals("start", rows.optJSONObject(0).optString("state"));
        View shown = shadowOf(notifications).getNotification(1).contentView.apply(context, new FrameLayout(context));
        assertEquals(context.getString(R.string.running_mode_notification_desc_stop), ((TextView) shown.findViewById(R.id.txtRunningModeDescription)).getText().toString());

        RunningModeService.updateNotification(context, false);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    private static void tap(Context context, Notification notification) {
        View shown = notification.contentView.apply(context, new FrameLayout(context));
        shown.findViewById(R.id.btnSetRunningMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
