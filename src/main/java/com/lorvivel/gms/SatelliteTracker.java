/*
 * Collects per-minute statistics of the visible satellite count: minimum, maximum, running average
 * and number of samples. On API 24 and later a GnssStatus callback on a background HandlerThread
 * feeds recordSatelliteCount; older versions use a GpsStatus listener instead. The first sample
 * opens a window keyed by the current epoch minute and schedules a delayed flush message. A sample
 * from a later minute flushes at once, and flushStats sends the average to Tracker, records a
 * gps_satellites event and resets the window. The singleton keeps the first context it was given;
 * stop removes the listeners, ends the thread and drops the handler.
 */
package com.lorvivel.gms;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.lorvivel.android.database.MiscEventTable;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.android.utils.Tracker;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SatelliteTracker {

    private static SatelliteTracker instance = null;
    /**
     * Only the pre-N listener assigns this; it is the object passed to satelliteListener whenever
     * a sample has a positive count.
     */
    private static GpsStatus lastGpsStatus;

    public interface SatelliteStatusListener {
        void onStatusReceived(GpsStatus gpsStatus);
    }

    /**
     * Holds the tracker weakly so pending messages don't keep it alive; any message, in practice
     * code 1, triggers flushStats. Being built with the default constructor, it binds to the
     * looper of the thread that first calls getInstance.
     */
    static class SatelliteHandler extends Handler {

        private final WeakReference<SatelliteTracker> outerRef;

        SatelliteHandler(SatelliteTracker outer) {
            this.outerRef = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            SatelliteTracker outer = outerRef.get();
            if (outer != null) {
                outer.onFlushMessage(msg);
            }
        }
    }

    private SatelliteHandler handler;

    private LocationManager locationManager;

    private SoftReference<Context> contextRef;

    private GpsStatus.Listener gpsStatusListener;

    private GnssStatus.Callback gnssCallback;

    private HandlerThread gnssThread;

    private SatelliteStatusListener satelliteListener = null;

    /**
     * Window statistics: windowStart is in epoch minutes, and 0 means no window is open.
     */
    private int minSatellites = 0;
    private int maxSatellites = 0;
    private int sampleCount = 0;
    private double avgSatellites = 0;

    private long windowStart = 0;

    private SatelliteTracker(Context context) {
        contextRef = new SoftReference<>(context);
        handler = new SatelliteHandler(this);
    }

    private void onFlushMessage(Message msg) {
        flushStats();
    }


    /**
     * Later calls return the existing instance and ignore the context passed in.
     */
    public static SatelliteTracker getInstance(Context context) {

        if (instance == null) {
            instance = new SatelliteTracker(context);
        }

        return instance;
    }

    /**
     * Nothing is registered when the soft-referenced context has been cleared or
     * handleLocationRequest returns false.
     */
    public void start() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        if (!StateAlertManager.getInstance().handleLocationRequest(context
                .getApplicationContext())) {
            Log.w(getClass().getSimpleName(), "Location permission is not granted by " +
                    "the user");
            return;
        }

        locationManager = (LocationManager) context.getApplicationContext().
                getSystemService(Context.LOCATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Releasing first means a repeated start doesn't leave an earlier callback registered
            // or its thread running.
            releaseGnssCallback();
            HandlerThread handlerThread =
                    new HandlerThread("SatellitesHandler", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            gnssThread = handlerThread;
            if (ActivityCompat.checkSelfPermission(context.getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Looper callbackLooper = handlerThread.getLooper();
            if (callbackLooper != null) {
                gnssCallback = createGnssCallback();
                // Callbacks are delivered on the background thread, so recordSatelliteCount runs
                // there, while the delayed flush runs on the handler's looper thread.
                locationManager.registerGnssStatusCallback(gnssCallback,
                        new Handler(callbackLooper));
            }
        }
        else {

            // Removing the previous listener keeps repeated start calls from stacking listeners.
            locationManager.removeGpsStatusListener(gpsStatusListener);
            registerGpsListener(context);
        }

    }

    private void releaseGnssCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && gnssCallback != null
                && locationManager != null) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
        }
        gnssCallback = null;
        if (gnssThread != null) {
            gnssThread.quit();
            gnssThread = null;
        }
    }

    private void registerGpsListener(final Context context) {

        gpsStatusListener = new GpsStatus.Listener() {

            @Override
            public void onGpsStatusChanged(int event) {

                // Only satellite-status events carry a new count; the other GpsStatus events are
                // ignored.
                if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS)
                    return;

                try {
                    lastGpsStatus = locationManager.getGpsStatus(null);
                } catch (SecurityException se) {
                    Context context = contextRef.get();
                    if (context != null) {
                        Logger log = Logger.getInstance(context);
                        log.logException(Level.ERROR, Category.UTILS, "GoogleApiClientWrapper",
                                "registerGpsListener()", se);
                    }
                    lastGpsStatus = null;
                }

                if (lastGpsStatus != null) {
                    Iterable<GpsSatellite> sats = lastGpsStatus.getSatellites();
                    int count = 0;
                    if (sats != null) {
                        // The count comes from iterating, since getSatellites returns only an
                        // Iterable.
                        for (GpsSatellite sat : sats) {
                            count++;
                        }
                    }

                    recordSatelliteCount(count);
                }
            }
        };

        if (context == null) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger log = Logger.getInstance(context);
            log.log(Level.ERROR, Category.UTILS, Type.LOCATION,
                    "SatellitesHandler", "registerGpsListener()",
                    "Location Permission is not granted");
            return;
        }
        locationManager.addGpsStatusListener(gpsStatusListener);
    }

    /**
     * Only onSatelliteStatusChanged feeds statistics; getSatelliteCount counts every reported
     * satellite, not only those used in a fix.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private GnssStatus.Callback createGnssCallback() {
        return new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                super.onStarted();
            }

            @Override
            public void onStopped() {
                super.onStopped();
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                super.onFirstFix(ttffMillis);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                super.onSatelliteStatusChanged(status);
                if (status != null) {
                    int count = status.getSatelliteCount();
                    recordSatelliteCount(count);
                }
            }
        };
    }

    private void flushStats() {
        // Converts the window key back to milliseconds, e.g. minute 28000000 gives 1680000000000.
        long windowStartMillis = windowStart * 60 * 1000L;
        Context context = contextRef.get();
        if (context != null) {
            Context appContext = context.getApplicationContext();

            // The cast truncates the average, so 7.8 is sent as 7, while the JSON event keeps the
            // double.
            Tracker.getInstance(appContext).updateSatellitesChannelData(windowStartMillis,
                    (int) avgSatellites);

            if (handler == null) {
                return;
            }
            // Cancels the pending delayed flush, so a window that a newer-minute sample has
            // already flushed isn't flushed again when its timer fires.
            handler.removeMessages(1);

            try {
                JSONObject json = new JSONObject();
                json.put("timestamp", windowStartMillis);
                json.put("min_satellites", minSatellites);
                json.put("max_satellites", maxSatellites);
                json.put("avg_satellites", avgSatellites);
                json.put("samples", sampleCount);

                MiscEventTable.getInstance().recordEvent("gps_satellites", json,
                        appContext);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A zero windowStart makes the next sample start a fresh window. This is skipped when
            // stop has cleared the handler, because the method returns earlier.
            windowStart = 0;
        }
    }

    private void scheduleFlush() {
        if (handler != null) {
            // The message fires 70 s after the window opens, after its minute has ended, so a
            // window is still flushed when no sample from a later minute arrives.
            handler.sendEmptyMessageDelayed(1, 70000);
        }
    }

    /**
     * After this the handler is null, so no flush is scheduled and flushStats returns right after
     * the Tracker update.
     */
    public static void stop() {
        if (instance != null) {
            if (instance.locationManager != null) {
                instance.locationManager.removeGpsStatusListener(instance.gpsStatusListener);
            }
            instance.releaseGnssCallback();
            instance.handler = null;
        }
    }

    private void recordSatelliteCount(int count) {
        // The listener is told only about samples with at least one satellite, but zero counts
        // still go into the statistics.
        if (count > 0) {
            if (satelliteListener != null) {
                satelliteListener.onStatusReceived(lastGpsStatus);
            }
        }

        long nowMinutes = System.currentTimeMillis() / 1000 / 60;

        // Opening a window falls through to the same-minute branch below, where this first sample
        // is counted.
        if (windowStart == 0) {
            // The first sample of the new window sets the minimum
            minSatellites = Integer.MAX_VALUE;
            maxSatellites = 0;
            avgSatellites = 0;
            sampleCount = 0;

            windowStart = nowMinutes;

            scheduleFlush();
        }

        if (windowStart == nowMinutes) {
            minSatellites = Math.min(minSatellites, count);
            maxSatellites = Math.max(maxSatellites, count);
            // Running mean: an average of 6 over 2 samples plus a new count of 9 gives (12 + 9) /
            // 3 = 7.
            avgSatellites = (avgSatellites * sampleCount + count) / (sampleCount + 1);
            sampleCount++;

            return;
        }

        // The sample belongs to a later minute, so the previous window is flushed and a new one is
        // seeded with this sample as its only value.
        flushStats();

        minSatellites = count;
        maxSatellites = count;
        avgSatellites = count;
        sampleCount = 1;
        windowStart = nowMinutes;

        scheduleFlush();

    }
}
