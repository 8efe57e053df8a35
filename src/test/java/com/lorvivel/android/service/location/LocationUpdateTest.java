package com.lorvivel.android.service.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Host;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.JobWork;
import com.google.android.gms.location.LocationResult;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver;
import com.lorvivel.android.utils.GoogleApiClientWrapper;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.api.LocationPlace;
import com.lorvivel.networkproxy.sync.SyncSource;

import backend.sdk.SdkBackend;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A location fix as the fused location provider's PendingIntent delivers it: the SDK's receiver
 * hands it to LorvivelLocationHandler, which stores the location row, the current place (a known
 * node within 60 m, else a new unnamed place) and tells the app that the place changed. The first
 * fix after a data collection push is sent at once.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class LocationUpdateTest {

    private Application context;

    @Before
    public void aKnownPlace() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LocationsLoggingTableHandler.getInstance().clearAll(context);
        LocationHelper.getInstance().clearCurrentPlace(context);
        NodeTable.getInstance(context).clearAll(context);
        Node2 home = new Node2();
        home.fromJson(new JSONObject("{\"lorvivelId\":\"n1\",\"name\":\"Home\",\"type\":\"location\",\"location\":{\"lat\":32.08,\"lon\":34.78}}"));
        NodeTable.getInstance(context).insertNode(home, context);
    }

    @Test
    public void aFixNearAKnownPlaceIsStoredAndMakesItTheCurrentPlace() throws Exception {
        deliver(fix(32.0801, 34.7801, 20));

        assertNotNull(LocationsLoggingTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined));
        assertEquals("n1", LocationHelper.loadCurrentPlace(context).node.getNodeId());
        Intent changed = lastPlaceChange();
        assertTrue(changed.getBooleanExtra("com.lorvivel.weave.EXTRA_IS_FIRST_PLACE_UPDATE", false));
        assertTrue(changed.getStringExtra("com.lorvivel.weave.EXTRA_NEW_PLACE").contains("n1"));
        assertEquals(32.0801, LorvivelLocationHandler.getLastKnownLocation(context).latitude, 1e-9);
    }

    @Test
    public void stayingOrAVagueFixLeavesThePlaceAndAMoveAwayStartsANewOne() throws Exception {
        deliver(fix(32.0801, 34.7801, 20));
        int changes = placeChanges().size();
        deliver(fix(32.0802, 34.7802, 20));
        assertEquals(changes, placeChanges().size());

        deliver(fix(32.2, 34.9, 500));
        assertEquals("n1", LocationHelper.loadCurrentPlace(context).node.getNodeId());
        assertEquals(changes, placeChanges().size());

        deliver(fix(32.2, 34.9, 10));
        LocationPlace place = LocationHelper.loadCurrentPlace(context);
        assertNull(place.node);
        assertEquals(32.2, place.latitude, 1e-9);
        assertEquals(changes + 1, placeChanges().size());
        assertEquals(4, LocationsLoggingTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined).items.length());
    }

    @Test
    public void theFirstFixAfterADataCollectionPushIsSentAtOnce() throws Exception {
        SdkBackend backend = Host.signedInSdkBackend(context);
        try {
            GoogleApiClientWrapper.getInstance(context).setSyncSource(SyncSource.SilentPush);
            deliver(fix(32.0801, 34.7801, 20));
            Waiting.until("the sent fix", () -> backend.received("api/logging/channels").size() == 1);
            assertEquals("SilentPush", backend.received("api/logging/channels").get(0).getAsJsonArray("location")
                    .get(0).getAsJsonObject().get("syncSource").getAsString());

            deliver(fix(32.0802, 34.7802, 20));
            Thread.sleep(200);
            assertEquals(1, backend.received("api/logging/channels").size());
        } finally {
            backend.stop();
        }
    }

    private Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * The intent that the location request's PendingIntent delivers, with the library's result.
     */
    private void deliver(Location location) throws Exception {
        Intent intent = new Intent(GoogleApiClientWrapper.ACTION_LOCATION_UPDATE).setClass(context, LorvivelGoogleApiClientReceiver.class);
        intent.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location)));
        context.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, JobWork.runWork(context).size());
    }

    private List<Intent> placeChanges() {
        List<Intent> changes = new java.util.ArrayList<>();
        for (Intent intent : shadowOf(context).getBroadcastIntents())
            if ("com.lorvivel.weave.ACTION_PLACE_CHANGED".equals(intent.getAction())) changes.add(intent);
        return changes;
    }

    private Intent lastPlaceChange() {
        List<Intent> changes = placeChanges();
        assertTrue(!changes.isEmpty());
        return changes.get(changes.size() - 1);
    }
}
