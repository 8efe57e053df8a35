package com.lorvivel.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.galtarel.shamir.AppTestRunner;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.android.object.EventData;
import com.lorvivel.android.database.RecognitionTableHandler;
import com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver;
import com.lorvivel.android.utils.GoogleApiClientWrapper;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Activity updates as the activity recognition request's PendingIntent delivers them: the SDK's
 * receiver stores a recognition row for a new activity, or for the same one a minute on, and
 * nothing once the user is signed out.
 */
@RunWith(AppTestRunner.class)
public class ActivityRecognitionTest {

    private Application context;

    @Before
    public void signedIn() {
        context = RuntimeEnvironment.getApplication();
        SdkPreferences.getInstance(context).resetPreferences();
        SdkPreferences.getInstance(context).setAccessToken("sdk-token");
        RecognitionTableHandler.getInstance().clearAll(context);
    }

    @Test
    public void eachNewActivityIsStoredWithTheWaysOfGoingOnFoot() throws Exception {
        deliver(new DetectedActivity(DetectedActivity.ON_FOOT, 80), new DetectedActivity(DetectedActivity.WALKING, 70),
                new DetectedActivity(DetectedActivity.STILL, 10));
        deliver(new DetectedActivity(DetectedActivity.ON_FOOT, 85));
        deliver(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90));

        EventData rows = RecognitionTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined);
        assertEquals(2, rows.items.length());
        JSONObject onFoot = rows.items.getJSONObject(0);
        assertEquals("on_foot", onFoot.getString("name"));
        assertEquals("walking", onFoot.getJSONArray("sub_activities").getJSONObject(0).getString("name"));
        assertEquals(1, onFoot.getJSONArray("sub_activities").length());
        assertEquals("in_vehicle", rows.items.getJSONObject(1).getString("name"));
    }

    @Test
    public void nothingIsStoredOnceSignedOut() {
        SdkPreferences.getInstance(context).setAccessToken(null);
        deliver(new DetectedActivity(DetectedActivity.RUNNING, 90));
        assertNull(RecognitionTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined));
    }

    private void deliver(DetectedActivity... activities) {
        Intent intent = new Intent(GoogleApiClientWrapper.ACTION_ACTIVITY_UPDATE).setClass(context, LorvivelGoogleApiClientReceiver.class);
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(Arrays.asList(activities), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        context.sendBroadcast(intent);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
