/*
 * Keeps a registry of fences in a private SharedPreferences file, where each key is a fence key
 * and each value is the FenceRecord JSON. addFences records fences not yet present and passes them
 * to GoogleApiClientWrapper, and reportFenceEvent looks a key up and writes its record with the
 * event time through GeofenceTableHandler on a new thread. The remove and clear methods edit the
 * registry, and only removeAllFences also passes the keys to the wrapper.
 */
package com.lorvivel.android.geofence;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.lorvivel.android.database.GeofenceTableHandler;
import com.lorvivel.android.utils.GoogleApiClientWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LorvivelFenceManager {

    private static final String LORVIVEL_FENCE_PREFS = "com_lorvivel_fence_prefs";

    /**
     * Forwards the array to GoogleApiClientWrapper.addFences; an empty array is forwarded too.
     */
    private static void removeFences(Context context, LorvivelFence... fencesToRemove) {
        if (context == null || fencesToRemove == null) {
            return;
        }

        GoogleApiClientWrapper.getInstance(context).addFences(fencesToRemove);
    }


    public static void reportFenceEvent(final Context context, final String fenceKey, final long timestampMillis) {
        if (context == null) {
            return;
        }

        // An unknown key reads as the empty default, which fromJson turns into null, so the event
        // is dropped.
        FenceRecord record = loadFenceRecord(context, fenceKey);

        if (record != null) {
            saveFenceRecord(context, record, timestampMillis);
        }
    }


    public static void addFences(Context context, @NonNull LorvivelFence... fencesToAdd) {
        if (context == null) {
            return;
        }

        // The application context is what both the preferences calls and
        // GoogleApiClientWrapper.getInstance receive.
        context = context.getApplicationContext();
        List<LorvivelFence> fencesToRemove = new ArrayList<>();

        for (LorvivelFence fence : fencesToAdd) {
            // A fence whose key is already registered is skipped, as is a repeat within the same
            // call: two ENTERING fences for node n7 store and forward only the first.
            if (!isFenceStored(context, fence)) {
                storeFence(context, fence);
                fencesToRemove.add(fence);
            }
        }

        removeFences(context, fencesToRemove.toArray(new LorvivelFence[fencesToRemove.size()]));
    }

    private static void saveFenceRecord(final Context context, final FenceRecord record, final long timestampMillis) {
        if (context == null) {
            return;
        }

        // The database write runs on a new thread, so this returns before it finishes; the
        // millisecond time goes in as seconds, e.g. 61500 becomes 61.
        new Thread() {
            @Override
            public void run() {
                GeofenceTableHandler.getInstance().saveGeofence(
                        context.getApplicationContext(),
                        record,
                        timestampMillis / 1000,
                        -1.0,
                        -1.0
                );
            }
        }.start();
    }

    private static boolean isFenceStored(Context context, LorvivelFence fence) {
        return context != null && fence != null
                && context.getSharedPreferences(LORVIVEL_FENCE_PREFS, Context.MODE_PRIVATE).contains(fence.getKey());
    }

    private static void storeFence(Context context, LorvivelFence fence) {
        if (context == null || fence == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(LORVIVEL_FENCE_PREFS, Context.MODE_PRIVATE);


        // commit persists the entry before returning, on the calling thread.
        if (!prefs.contains(fence.getKey())) {
            String data = FenceRecord.serialize(fence);
            prefs.edit()
                    .putString(fence.getKey(), data)
                    .commit();
        }
    }

    private static FenceRecord loadFenceRecord(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(LORVIVEL_FENCE_PREFS, Context.MODE_PRIVATE);

        return FenceRecord.fromJson(prefs.getString(key, ""));
    }

    public static void clearFences(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(LORVIVEL_FENCE_PREFS, Context.MODE_PRIVATE);

        // Only the registry is cleared; the wrapper is not told, unlike in removeAllFences.
        prefs.edit().clear().commit();
    }

    public static void removeFence(Context context, String fenceKey) {
        if (context == null || fenceKey == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(LORVIVEL_FENCE_PREFS, Context.MODE_PRIVATE);

        // Dropping the key means a later addFences with the same fence stores and forwards it
        // again.
        prefs.edit().remove(fenceKey).commit();
    }

    public static void removeAllFences(Context context) {
        if (context == null) {
            return;
        }

        context = context.getApplicationContext();

        SharedPreferences prefs = context.getSharedPreferences(LORVIVEL_FENCE_PREFS, Context.MODE_PRIVATE);

        Map<String, ?> allFences = prefs.getAll();
        List<String> fencesKeys = new ArrayList<>(allFences.size());

        for (Map.Entry<String, ?> entry : allFences.entrySet()) {
            fencesKeys.add(entry.getKey());
        }

        // Keys are passed to the wrapper before the registry is cleared, since clearing first
        // would leave none to pass.
        GoogleApiClientWrapper.getInstance(context).removeFences(fencesKeys);

        prefs.edit().clear().commit();
    }
}
