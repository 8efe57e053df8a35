package com.lorvivel.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkClient;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.JobWork;
import com.google.gson.JsonObject;
import com.lorvivel.sdk.service.SimulateEventCallBack;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Events that the user or the app simulates reach the backend as test events: from the app's
 * simulation screen (the event list of the backend's definitions) and from simulateAnEvent; the
 * feedback on an event is sent to it.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class EventSimulationTest extends WithSdkClient {

    private final List<String> told = new ArrayList<>();
    private final SimulateEventCallBack callBack = new SimulateEventCallBack() {
        @Override
        public void onSuccess(String eventName) {
            told.add("sent " + eventName);
        }

        @Override
        public void onFailure(String eventName, String message) {
            told.add(message);
        }
    };

    @Test
    public void anEventPickedOnTheSimulationScreenIsPostedAsATest() throws Exception {
        assertTrue(client.simulateAnEvent());
        Intent started = shadowOf(context).getNextStartedActivity();
        EventSimulationActivity screen = Robolectric.buildActivity(EventSimulationActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.events_list);
        assertEquals(3, list.getCount());
        TextView first = list.getChildAt(0).findViewById(R.id.event_simulation_text);
        assertEquals("arrivedHome", first.getText().toString());

        list.performItemClick(list.getChildAt(2), 2, 2);
        JobWork.runWork(context);
        JsonObject posted = backend.received("api/events").get(0);
        assertEquals("userWokeUp", posted.get("name").getAsString());
        assertTrue(posted.get("test").getAsBoolean());
    }

    @Test
    public void simulateAnEventAnswersTheCallbackAndFeedbackIsSent() {
        client.simulateAnEvent("leftHome", callBack);
        Waiting.until("the simulated event's answer", () -> !told.isEmpty());
        assertEquals("sent leftHome", told.get(0));

        client.sendFeedbackOnEvent("event-7", true);
        Waiting.until("the feedback", () -> !backend.received("api/events/event-7/feedbacks").isEmpty());
        assertEquals("approved", backend.received("api/events/event-7/feedbacks").get(0).get("feedback").getAsString());

        com.lorvivel.api.SdkPreferences.getInstance(context).setAccessToken(null);
        client.simulateAnEvent("leftHome", callBack);
        assertEquals("User must be logged in before trying to simulate an event", told.get(1));
    }

    @Test
    public void anEventSimulatedOfflineAnswersTheCallbackWithAFailure() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        client.simulateAnEvent("leftHome", callBack);
        assertEquals("[Unknown error type]", told.toString());
        assertTrue(backend.received("api/events").isEmpty());
    }
}
