package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkClient;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.JobWork;
import com.google.gson.JsonObject;
import com.lorvivel.android.database.DeviceTableHandler;
import com.lorvivel.android.object.Node2;
import com.lorvivel.dashboard.activity.PickersActivity;
import com.lorvivel.resources.device.Device;
import com.lorvivel.resources.device.DevicesRequestCallback;
import com.lorvivel.resources.device.DevicesResponseData;
import com.lorvivel.resources.place.AddPlaceListener;
import com.lorvivel.resources.place.PlaceNode;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The user's places and devices through the app's SDK client: a labeled place added, a known
 * device added from the device picker, the known devices and capabilities from the backend.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class PlacesAndDevicesTest extends WithSdkClient {

    private final List<Object> told = new ArrayList<>();
    private final AddPlaceListener listener = new AddPlaceListener() {
        @Override
        public void onSuccess(PlaceNode placeNode) {
            told.add(placeNode);
        }

        @Override
        public void onFailure(int errorCode, String message) {
            told.add(errorCode);
        }
    };

    @Test
    public void aPlaceIsAddedWithItsLabel() {
        assertTrue(client.addPlace("Home", 32.080881, 34.780571, "My home", "1 Main St", listener));
        Waiting.until("the added place", () -> !told.isEmpty());
        PlaceNode place = (PlaceNode) told.get(0);
        assertEquals("1 Main St", place.address);
        JsonObject node = backend.received("api/nodes").get(0).getAsJsonObject("node");
        assertEquals(node.get("lorvivel_id").getAsString(), place.lorvivelId);
        assertEquals("My home", node.get("display_name").getAsString());
        assertEquals("label-1", backend.received("api/nodes/" + place.lorvivelId + "/labels").get(0).getAsJsonArray("ids").get(0).getAsString());
        assertEquals(place.lorvivelId, client.getUserPlaceByLabelType("home").get(0).lorvivelId);
    }

    @Test
    public void aPlaceNeedsAKnownLabelAndPreciseCoordinates() {
        assertFalse(client.addPlace("castle", 32.080881, 34.780571, null, null, listener));
        assertFalse(client.addPlace("home", 32.08, 34.780571, null, null, listener));
        assertEquals(20, told.get(0));
        assertEquals(22, told.get(1));
        assertTrue(backend.received("api/nodes").isEmpty());
    }

    @Test
    public void aKnownDeviceIsAddedFromThePickerAndGivesItsCapability() throws Exception {
        final DevicesResponseData[] known = new DevicesResponseData[1];
        client.getKnownDevices(new DevicesRequestCallback() {
            @Override
            public void onSuccess(DevicesResponseData data) {
                known[0] = data;
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
        Waiting.until("the known devices", () -> known[0] != null);
        String name = known[0].getDevices().get(0).getName();
        assertEquals(2, client.getKnownCapabilities().size());
        assertFalse(client.hasDeviceWithCapability("light"));

        final boolean[] picked = new boolean[1];
        assertTrue(client.addDevice(name, success -> picked[0] = success));
        Intent started = shadowOf(context).getNextStartedActivity();
        PickersActivity picker = Robolectric.buildActivity(PickersActivity.class, started).setup().get();
        Waiting.until("the added device", () -> !backend.received("api/nodes").isEmpty());
        Waiting.until("the device's capability", () -> client.hasDeviceWithCapability("light"));
        picker.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picked[0]);
    }

    @Test
    public void theDevicePickerListsAKnownDeviceWithoutANameFirst() throws Exception {
        DeviceTableHandler.getInstance().clearAll(context);
        DeviceTableHandler.getInstance().saveDevice(context, Device.fromJson(new JSONObject("{\"id\":1,\"name\":\"Lamp\",\"type\":\"light\"}")));
        DeviceTableHandler.getInstance().saveDevice(context, Device.fromJson(new JSONObject("{\"id\":2,\"type\":\"light\"}")));

        assertTrue(client.addDevice(success -> { }));
        PickersActivity picker = Robolectric.buildActivity(PickersActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).getChildAt(2);
        Waiting.until("the suggested devices", () -> !list.getAdapter().isEmpty());
        assertEquals(3, list.getAdapter().getCount());
        assertNull(((Node2) list.getAdapter().getItem(1)).getName());
        assertEquals("Lamp", ((Node2) list.getAdapter().getItem(2)).getName());
    }
}
