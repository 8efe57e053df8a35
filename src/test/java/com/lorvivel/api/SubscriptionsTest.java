package com.lorvivel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkClient;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.JobWork;
import com.lorvivel.android.database.EventSubscribersTableHandler;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.service.GetSubscriptionsCallbacks;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Subscriptions to the events that the backend defines, through the app's SDK client: made,
 * listed and removed at the backend and in the stored subscribers.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class SubscriptionsTest extends WithSdkClient {

    private final List<String> results = new ArrayList<>();
    private final SubscriptionRequestCallbacks callbacks = new SubscriptionRequestCallbacks() {
        @Override
        public void onSuccess(String eventName, Bundle subscriptionDetails, String subscriptionName) {
            results.add("ok " + subscriptionName);
        }

        @Override
        public void onFailure(String eventName, Bundle errorDetails, int errorCode) {
            results.add("failed " + errorCode);
        }
    };

    @Test
    public void aSubscriptionIsMadeListedAndRemoved() {
        client.subscribeToEvent("arrivedHome", "home-alert", callbacks);
        awaitResults(1);
        assertEquals("ok home-alert", results.get(0));
        assertEquals("arrivedHome", backend.received("v1/subscriptions").get(0).get("eventName").getAsString());
        assertEquals(1, EventSubscribersTableHandler.getInstance().getSubscriptionIds(context, "arrivedHome", client.getAppUid()).size());

        final List<AppSubscription> listed = new ArrayList<>();
        client.getSubscriptions(new GetSubscriptionsCallbacks() {
            @Override
            public void onSuccess(List<AppSubscription> subscriptions) {
                listed.addAll(subscriptions);
            }

            @Override
            public void onFailure(Bundle errorDetails, int errorCode) {
            }
        });
        Waiting.until("the subscriptions", () -> !listed.isEmpty());
        assertEquals("home-alert", listed.get(0).identifier);

        client.removeSubscription("arrivedHome", "home-alert", callbacks);
        awaitResults(2);
        assertEquals("ok home-alert", results.get(1));
        assertTrue(backend.received("v1/subscriptions").isEmpty());
        assertTrue(EventSubscribersTableHandler.getInstance().getSubscriptionIds(context, "arrivedHome", client.getAppUid()).isEmpty());
    }

    @Test
    public void anIdentifierTakenAlreadyCountsAsSubscribedAndAnUnknownEventIsNotSent() {
        client.subscribeToEvent("userWokeUp", "morning", callbacks);
        awaitResults(1);
        client.subscribeToEvent("userWokeUp", "morning", callbacks);
        awaitResults(2);
        assertEquals("ok morning", results.get(1));
        assertEquals(1, backend.received("v1/subscriptions").size());

        client.subscribeToEvent("flying", "sky", callbacks);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertEquals(1, backend.received("v1/subscriptions").size());
    }

    @Test
    public void aWebhookSubscriptionWithoutAnIdOnlyFails() {
        client.subscribeToEvent("arrivedHome", "hook", (String) null, callbacks);
        client.subscribeToEvent("userWokeUp", "morning", callbacks);
        awaitResults(2);
        assertEquals("[failed 18, ok morning]", results.toString());
        assertEquals(1, backend.received("v1/subscriptions").size());
    }

    private void awaitResults(int count) {
        Waiting.until("the answers", () -> results.size() >= count);
    }
}
