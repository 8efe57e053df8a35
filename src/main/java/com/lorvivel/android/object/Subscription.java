package com.lorvivel.android.object;

import com.lorvivel.android.object.subscriptioncondition.SubscriptionCondition;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A subscription of one node's owner to a resource (an event of a node): who is told, when
 * (condition) and over which channels (bundles, keyed by channel name).
 */
public class Subscription {
    public String lorvivelId;
    public String ownerId;
    public String ownerType;
    public String subscriberId;
    public String subscriberType;
    public String resourceId;
    public String resourceType;
    public String note;
    public String state;
    public String source;
    public String adaptiveMessage;
    public boolean mute;
    public long createdAt;
    public long updatedAt;
    public long lastNotificationSeen;
    public int sumAppearances;
    public SubscriptionCondition condition;
    public Map<String, BundleEntry> bundles = new HashMap<>();

    /**
     * How one channel delivers the subscription's notifications: the channel's settings as the
     * server gave them.
     */
    public static class BundleEntry {
        public final String channel;
        public final JSONObject settings;
        public final Subscription subscription;

        public BundleEntry(JSONObject settings, String channel, Subscription subscription) {
            this.settings = settings;
            this.channel = channel;
            this.subscription = subscription;
        }
    }
}
