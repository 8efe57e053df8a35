// Stand-in for Google Play services' GoogleCloudMessaging: no GCM server, so each sender id gets a local registration id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Map<String, String> registrations = new HashMap<>();

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The same senders get the same id each time.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String senders = TextUtils.join(",", senderIds);
        String registrationId = registrations.get(senders);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            registrations.put(senders, registrationId);
        }
        return registrationId;
    }
}
