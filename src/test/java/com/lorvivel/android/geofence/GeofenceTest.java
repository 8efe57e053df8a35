package com.lorvivel.android.geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkBackend;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.JobWork;
import com.google.android.gms.location.Geofence;
import com.lorvivel.android.database.GeofenceTableHandler;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.EventData;
import com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver;
import com.lorvivel.android.utils.GoogleApiClientWrapper;
import com.lorvivel.api.SyncUserNodesCommand;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The user's places come from the backend with the nodes sync (command 3), each location node
 * gets an entering and an exiting fence, and the transitions that Play services' PendingIntent
 * delivers leave geofence rows; a transition of a fence the SDK never set is ignored.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class GeofenceTest extends WithSdkBackend {

    private String office;

    @Before
    public void aPlaceOnTheBackend() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LorvivelFenceManager.clearFences(context);
        GeofenceTableHandler.getInstance().clearAll(context);
        NodeTable.getInstance(context).clearAll(context);
        office = backend.addNode("{\"name\":\"Office\",\"type\":\"location\",\"location\":{\"lat\":32.08,\"lon\":34.78}}");
    }

    @Test
    public void thePlacesFencesAreSetAndTheirTransitionsStored() throws Exception {
        SyncUserNodesCommand.startUserNodesSync(context);
        JobWork.runWork(context);
        Waiting.until("the synced places", () -> !NodeTable.getInstance(context).getNodesByType(context, "location").isEmpty());

        transition(Geofence.GEOFENCE_TRANSITION_ENTER, office + "_ENTERING");
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, office + "_EXITING");
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "elsewhere_ENTERING");

        Waiting.until("the stored transitions", () -> rows() != null && rows().items.length() == 2);
        Thread.sleep(100);
        EventData rows = rows();
        assertEquals(2, rows.items.length());
        // Each transition is written by its own thread: one entrance and one exit, in either order.
        assertEquals(office, rows.items.getJSONObject(0).getString("related_node_id"));
        assertEquals(office, rows.items.getJSONObject(1).getString("related_node_id"));
        assertEquals(1, rows.items.getJSONObject(0).getInt("is_entrance") + rows.items.getJSONObject(1).getInt("is_entrance"));
    }

    private EventData rows() {
        return GeofenceTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined);
    }

    /**
     * The intent that the geofencing request's PendingIntent delivers, with the geofence as the
     * library writes it.
     */
    private void transition(int transition, String fenceKey) {
        Geofence geofence = new Geofence.Builder().setRequestId(fenceKey).setCircularRegion(32.08, 34.78, 50f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        Intent intent = new Intent(GoogleApiClientWrapper.ACTION_FENCE_UPDATE).setClass(context, LorvivelGoogleApiClientReceiver.class);
        intent.putExtra("com.google.android.location.intent.extra.transition", transition);
        intent.putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
