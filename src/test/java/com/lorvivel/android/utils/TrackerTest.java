package com.lorvivel.android.utils;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkBackend;
import com.galtarel.shamir.Waiting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.database.RatatouileLogTable;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.ratatouille.Ratatouille;
import com.lorvivel.ratatouille.RatatouilleClientCallback;
import com.lorvivel.ratatouille.RatatouilleEvent;
import com.lorvivel.ratatouille.RatatouillePersistence;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.standalonesdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

/**
 * The event engine: Tracker starts the native engine (its stand-in detects nothing), and what the
 * engine calls back with is handled on the Java side: a detected event goes to the backend and is
 * broadcast, the engine's state is kept.
 */
@RunWith(AppTestRunner.class)
public class TrackerTest extends WithSdkBackend {

    /**
     * The callback that Tracker hands the engine, as the engine holds it.
     */
    private static RatatouilleClientCallback engineCallback(Tracker tracker) throws Exception {
        Field callback = Tracker.class.getDeclaredField("callback");
        callback.setAccessible(true);
        return (RatatouilleClientCallback) callback.get(tracker);
    }

    /**
     * An event as the engine fills it in (it sets the fields itself, as JNI does).
     */
    private static RatatouilleEvent detected(String code, String name) throws Exception {
        RatatouilleEvent event = new RatatouilleEvent(code);
        Field field = RatatouilleEvent.class.getDeclaredField("name");
        field.setAccessible(true);
        field.set(event, name);
        event.setTimestamp(1700000000L);
        event.addMetadata("place", "home");
        return event;
    }

    /**
     * A pioneer, as the SDK's settings key says (no API of the SDK sets it), and the arrived_home
     * definition (E1, d1).
     */
    private void aPioneerWithArrivedHome() throws Exception {
        Field settings = SdkPreferences.class.getDeclaredField("preferences");
        settings.setAccessible(true);
        ((SharedPreferences) settings.get(SdkPreferences.getInstance(context))).edit()
                .putBoolean(context.getString(R.string.lorvivel_sdk_key_im_a_pioneer), true).commit();
        EventDefinitionTableHandler.getInstance().clearAll(context);
        EventDefinitionTableHandler.getInstance().saveDefinition(EventDefinition.fromJson(
                new JSONObject("{\"name\":\"arrived_home\",\"code\":\"E1\",\"lorvivelId\":\"d1\"}")), context);
    }

    @Test
    public void aDetectedEventIsPostedToTheBackendAndBroadcast() throws Exception {
        aPioneerWithArrivedHome();
        Tracker tracker = Tracker.getInstance(context);
        assertEquals("stand-in", tracker.getVersion());
        final RatatouilleClientCallback engine = engineCallback(tracker);

        final RatatouilleEvent unknown = detected("E9", "left_work");
        final RatatouilleEvent arrival = detected("E1", "arrived_home");
        // The engine calls back on its own thread; the post blocks it until the backend answers.
        Thread engineThread = new Thread(() -> {
            engine.notifyEvent(unknown);
            engine.notifyEvent(arrival);
        });
        engineThread.start();
        Waiting.until("event posted", () -> !backend.received("api/events").isEmpty() && !engineThread.isAlive());

        assertEquals(1, backend.received("api/events").size());
        JsonObject posted = backend.received("api/events").get(0);
        assertEquals("arrived_home", posted.get("name").getAsString());
        assertEquals("home", posted.getAsJsonObject("metadata").get("place").getAsString());
        assertEquals("stand-in", posted.getAsJsonObject("ratatouille").get("version").getAsString());
        Intent broadcast = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals("com.lorvivel.android.ACTION_PIONEER_RECEIVED", broadcast.getAction());
        assertTrue(broadcast.getStringExtra("com.lorvivel.android.EXTRA_PIONEER_EVENT").contains("arrived_home"));
    }

    @Test
    public void theEnginesStateIsKeptOnlyWhileBackgroundLogsAreOn() throws Exception {
        RatatouileLogTable.getInstance().clearAll(context);
        RatatouilleClientCallback engine = engineCallback(Tracker.getInstance(context));
        engine.persist(new RatatouillePersistence(new JSONObject().put("state", 1)));
        assertNull(RatatouileLogTable.getInstance().getLatestPersistence(context));

        SdkPreferences.getInstance(context).setShouldSendBackgroundLogForce(true);
        engine.persist(new RatatouillePersistence(new JSONObject().put("state", 2)));
        assertEquals(2, RatatouileLogTable.getInstance().getLatestPersistence(context).toJson().optInt("state"));
    }

    @Test
    public void anEventWhosePlaceFailsAChildDefinitionsValueIsStillBroadcast() throws Exception {
        aPioneerWithArrivedHome();
        EventDefinitionTableHandler.getInstance().saveDefinition(EventDefinition.fromJson(new JSONObject("{\"name\":\"arrived_office\","
                + "\"code\":\"E2\",\"lorvivelId\":\"d2\",\"parentEventLorvivelId\":\"d1\",\"predefinedParams\":{\"place\":{\"value\":\"office\"}}}")), context);
        final RatatouilleClientCallback engine = engineCallback(Tracker.getInstance(context));
        final RatatouilleEvent arrival = detected("E1", "arrived_home");
        arrival.addMetadata("place", "{\"nodeId\":\"n1\"}");
        Thread engineThread = new Thread(() -> engine.notifyEvent(arrival));
        engineThread.start();
        Waiting.until("event posted", () -> !backend.received("api/events").isEmpty() && !engineThread.isAlive());

        assertEquals(1, shadowOf(context).getBroadcastIntents().size());
        Intent broadcast = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("com.lorvivel.android.ACTION_PIONEER_RECEIVED", broadcast.getAction());
        assertTrue(broadcast.getStringExtra("com.lorvivel.android.EXTRA_PIONEER_EVENT").contains("arrived_home"));
    }

    @Test
    public void theEnginesVersionIsReadWhileARunIsQueued() throws Exception {
        Ratatouille engine = new Ratatouille(null, null, null);
        // Each of the engine's methods holds its lock while the run waits in the queue.
        synchronized (Ratatouille.class) {
            engine.executeAsync(null);
            assertEquals("stand-in", engine.getVersion());
        }
        engine.shutdown();
    }
}
