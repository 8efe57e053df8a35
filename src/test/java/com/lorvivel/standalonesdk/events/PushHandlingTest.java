package com.lorvivel.standalonesdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkBackend;
import com.galtarel.shamir.Waiting;
import com.google.gson.JsonObject;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.database.VisibleAccessPointsTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The pushes that the host's messaging service hands to LorvivelPushCommandFactory: an event push
 * reaches the host's callback, a data collection push sends the collected data and a fresh Wi-Fi
 * scan to the backend, any other push is left to the host.
 */
@RunWith(AppTestRunner.class)
public class PushHandlingTest extends WithSdkBackend {

    @Test
    public void anEventPushReachesTheCallbackAndOtherPushesAreLeftToTheHost() {
        final LorvivelEvent[] told = new LorvivelEvent[1];
        LorvivelEventCallBack callBack = event -> told[0] = event;
        String data = "{\"identifier\":\"e1\",\"event\":{\"name\":\"arrived\",\"timestamp\":1500000000,"
                + "\"metadata\":{\"to\":{\"nodeId\":\"n1\",\"nodeName\":\"Home\",\"location\":{\"lat\":32.1,\"lon\":34.8}}}}}";

        assertTrue(LorvivelPushCommandFactory.getInstance().isLorvivelPush(context, push("lorvivel_event", data), callBack));
        assertEquals("arrived", told[0].getEventName());
        assertEquals("Home", told[0].getMetadata().getTo().getName());
        assertEquals(32.1, told[0].getMetadata().getTo().getLatitude(), 0);

        told[0] = null;
        assertFalse(LorvivelPushCommandFactory.getInstance().isLorvivelPush(context, push("offer", "{}"), callBack));
        assertNull(told[0]);
    }

    @Test
    public void aDataCollectionPushSendsTheCollectedDataAndANewWifiScan() {
        Location location = new Location("gps");
        location.setLatitude(32.08);
        location.setLongitude(34.78);
        location.setTime(System.currentTimeMillis());
        LocationsLoggingTableHandler.getInstance().insert(context, location, LocationsLoggingTableHandler.LocationSource.continuous);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ScanResult accessPoint = new ScanResult();
        accessPoint.SSID = "office";
        accessPoint.BSSID = "00:11:22:33:44:55";
        accessPoint.level = -50;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint));
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());

        assertTrue(LorvivelPushCommandFactory.getInstance().isLorvivelPush(context, push("lorvivel_data_collection", null), null));

        Waiting.until("the location and access points sent", () -> sent("location") && sent("access_points"));
        Waiting.until("the sent rows cleared", () -> LocationsLoggingTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined) == null
                && VisibleAccessPointsTableHandler.getInstance().queryLatestBatch(context, SyncSource.NotDefined) == null);
    }

    private boolean sent(String channel) {
        for (JsonObject body : backend.received("api/logging/channels"))
            if (body.has(channel)) return true;
        return false;
    }

    private static Map<String, String> push(String type, String data) {
        Map<String, String> push = new HashMap<>();
        push.put("pushType", type);
        if (data != null) push.put("pushData", data);
        return push;
    }
}
