/*
 * Extends accelerometer step counting as detector type 2 by holding a partial wake lock between
 * startDetection and stopDetection, so the CPU keeps delivering sensor events with the screen off.
 * When the device reports a step detector on API 21 or later, starting also schedules
 * StopCustomStepDetectorServiceWithWakeLock every fifteen minutes through LorvivelManager2 under
 * task ID 802160640.
 */
package com.lorvivel.android.service.stepdetection;

import android.app.AlarmManager;
import android.os.Build;
import android.os.PowerManager;

import com.lorvivel.android.service.StopCustomStepDetectorServiceWithWakeLock;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.api.LorvivelManager2;

public class CustomStepDetectorServiceWithWakelock extends CustomStepDetectorService {
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void startDetection() {
        super.startDetection();
        acquireWakeLock();

        if(NetworkUtils.hasStepDetector(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            final LorvivelManager2 manager = LorvivelManager2.getInstance();
            manager.scheduleTask(this,
                    802160640,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    StopCustomStepDetectorServiceWithWakeLock.class,
                    0,
                    null);
        }
    }

    /**
     * The lock is created once and acquired without a timeout, so it stays held until
     * stopDetection or onDestroy releases it.
     */
    private void acquireWakeLock() {
        if(wakeLock == null){
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.setReferenceCounted(false); // a single release() frees the lock regardless of how often it was acquired
        }
        wakeLock.acquire();
    }


    @Override
    protected void stopDetection() {
        super.stopDetection();
        try{
            // Any exception from release is swallowed, so a second stop, as onDestroy performs
            // after an explicit stop, does not crash.
            if(wakeLock != null){
                wakeLock.release();
            }
        }catch (Exception ignored){
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDetection();
    }

    @Override
    protected int getDetectorType() {
        return 2;
    }
}
