package com.lorvivel.android.service;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkBackend;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.JobWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.database.PendingCommandTable;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.Node2;
import com.lorvivel.api.DeleteNodeCommand;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * A command given without network is stored in the pending command table; when the network comes
 * back the replay (command 28) runs it, and its sync reaches the stand-in backend. A command with an
 * offline part (a place's removal, command 4) does that part at once, and its stored fields reach
 * the server with the replay.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class CommandServiceTest extends WithSdkBackend {

    @Before
    public void noPendingCommandsNorLocations() {
        PendingCommandTable.getInstance().clearAll(context);
        LocationsLoggingTableHandler.getInstance().clearAll(context);
    }

    @Test
    public void aCommandGivenOfflineIsStoredThenReplayedWhenTheNetworkReturns() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(32.08);
        location.setLongitude(34.78);
        location.setTime(System.currentTimeMillis());
        LocationsLoggingTableHandler.getInstance().insert(context, location, LocationsLoggingTableHandler.LocationSource.continuous);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupService(InternetConnectivityService.class);
        CommandService commandService = Robolectric.setupService(CommandService.class);

        commandService.onHandleWork(command(8));
        assertEquals(1, PendingCommandTable.getInstance().getPendingCommands(context).size());
        assertTrue(backend.received("api/logging/channels").isEmpty());

        // The connectivity service sees the network come back and asks CommandService to replay.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(802160650));

        commandService.onHandleWork(command(28));
        Waiting.until("the replay's sync", () -> !backend.received("api/logging/channels").isEmpty());
        assertEquals(1, backend.received("api/logging/channels").get(0).getAsJsonArray("location").size());
        assertTrue(PendingCommandTable.getInstance().getPendingCommands(context).isEmpty());
        Waiting.until("the sent rows cleared", 2000, () -> LocationsLoggingTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined) == null);
        assertNull(LocationsLoggingTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined));
    }

    private Intent command(int code) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", code);
        intent.putExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", true);
        return intent;
    }

    @Test
    public void aPlaceRemovedOfflineLeavesAtOnceAndTheServerIsToldWhenTheNetworkReturns() throws Exception {
        Node2 home = new Node2();
        home.fromJson(new JSONObject("{\"name\":\"Home\",\"type\":\"location\"}"));
        home.lorvivelId = backend.addNode(home.toJson().toString());
        NodeTable.getInstance(context).insertNode(home, context);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupService(InternetConnectivityService.class);

        DeleteNodeCommand.enqueue(context, home.lorvivelId, "Home");
        JobWork.runWork(context);
        assertNull(NodeTable.getInstance(context).findNodeByLorvivelId(context, home.lorvivelId));
        assertEquals(1, backend.received("api/nodes").size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        JobWork.runWork(context);
        assertTrue(backend.received("api/nodes").isEmpty());
        assertTrue(PendingCommandTable.getInstance().getPendingCommands(context).isEmpty());
    }
}
