package com.galtarel.shamir.services.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.ui.activities.FindStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The current location, asked for by the find-store screen: the fused provider's last location is
 * kept on the application and the screen is told.
 */
@RunWith(AppTestRunner.class)
public class LocationServiceTest {

    @Test
    public void theLastLocationIsKeptAndTheAskingScreenTold() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> told = aDeviceWithALastLocation(context);

        // With GPS off nothing is asked for.
        LocationManager gps = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(context);
        assertNull(ShamirApplication.getInstance().getCurrentLocation());

        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(context);
        Waiting.until("the screen told", () -> !told.isEmpty());
        assertEquals(32.08, ShamirApplication.getInstance().getCurrentLocation().getLatitude(), 1e-9);
        assertEquals(true, told.get(0).getBooleanExtra("locationUpdate", false));
    }

    @Test
    public void aServiceDestroyedWhileItsClientConnectsStillTellsTheScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> told = aDeviceWithALastLocation(context);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, findStore(context)).create().startCommand(0, 1);
        // onHandleIntent has returned and the service stopped itself: a device destroys it, before
        // the client's connection comes in on the main thread.
        for (long end = System.currentTimeMillis() + 10000; !shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        service.destroy();
        Waiting.until("the screen told", () -> !told.isEmpty());
        assertEquals(32.08, ShamirApplication.getInstance().getCurrentLocation().getLatitude(), 1e-9);
    }

    /** Play services, with that last location, and the permission; returns what the find-store screen is told. */
    private static List<Intent> aDeviceWithALastLocation(Context context) throws Exception {
        Device.installPlayServices();
        Location here = new Location("fused");
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        Device.setLastLocation(here);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("push_intent_filter_find_store_activity"));
        return told;
    }

    /** As GeneralMethods.startServiceForCurrentLocation starts it from the find-store screen. */
    private static Intent findStore(Context context) {
        return new Intent(context, LocationService.class).putExtra("whereFrom", FindStoreActivity.class.getSimpleName());
    }

    private static void start(Context context) {
        Robolectric.buildService(LocationService.class, findStore(context)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
