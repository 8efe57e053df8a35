package com.galtarel.shamir.services.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.services.db.RealmActivity;
import com.galtarel.shamir.services.db.models.RealmLogModel;
import com.galtarel.shamir.services.db.models.RealmPartialActivityDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * An activity's start and end, as the service is started for each, leave one activity row with its
 * times and places, and the service's steps in the log table.
 */
@RunWith(AppTestRunner.class)
public class DataCollectingServiceTest {

    @Test
    public void anActivityStartedThenFinishedIsStoredWithItsPlaces() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location("fused");
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        ShamirApplication.getInstance().setCurrentLocation(here);
        long start = System.currentTimeMillis() - 10 * 60 * 1000;
        final Realm realm = Realm.getDefaultInstance();

        start(new Intent().putExtra(DataCollectingService.STATE, 1).putExtra(DataCollectingService.ACTIVITY, "WALKING")
                .putExtra(DataCollectingService.START_TIME, start));
        Waiting.until("the started activity", () -> realm.where(RealmPartialActivityDataModel.class).findFirst() != null);
        long finishCalled = System.currentTimeMillis();
        start(new Intent().putExtra(DataCollectingService.STATE, 0).putExtra(DataCollectingService.ACTIVITY, "WALKING"));
        // The finished activity is stored, then its partial row is removed.
        Waiting.until("the finished activity", () -> realm.where(RealmPartialActivityDataModel.class).findFirst() == null);

        RealmActivity walk = realm.where(RealmActivity.class).findFirst();
        assertEquals("WALKING", walk.getType());
        assertEquals(start, walk.getStartTime());
        assertTrue(walk.getEndTime() >= finishCalled && walk.getEndTime() <= System.currentTimeMillis());
        assertTrue(walk.getLocationStart().contains("32.08"));
        assertTrue(walk.getLocationEnd().contains("34.78"));
        RealmResults<RealmLogModel> log = realm.where(RealmLogModel.class).findAll();
        assertEquals("DataCollectingService, onCreate", log.get(0).getLog());
        realm.close();
    }

    private static void start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), DataCollectingService.class);
        Robolectric.buildService(DataCollectingService.class, intent).create().startCommand(0, 1);
    }
}
