/*
 * Detects steps from raw accelerometer events by peak finding. Each event's three axes are scaled,
 * offset by the baseline and averaged. When the direction of change reverses, the previous value
 * is kept as a trough or crest. A step is reported to every listener when the trough-to-crest
 * difference exceeds the threshold and is consistent with the previous swing.
 */
package com.lorvivel.android.service.stepdetection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

public class StepDetector implements SensorEventListener
{
    private float threshold = 10f; // Threshold value for peak finding can be adjusted

    private float[] magnitudes = new float[6]; // last averaged acceleration value
    private float[] coefficients = new float[2];
    private float[] lastSigns = new float[6];
    /**
     * peaks[0] holds the last trough and peaks[1] the last crest.
     */
    private float[][] peaks = {new float[6], new float[6]};
    private float[] lastDiffs = new float[6];
    /**
     * Extremum type (0 trough, 1 crest) that last produced a step, or -1 after a rejected swing.
     */
    private int lastPeakIndex = -1;
    private ArrayList<StepListener> listeners = new ArrayList<StepListener>();

    /**
     * This is 240. Combined with the factor of -4, a device at rest reading (0, 0, 9.81) averages
     * (240 + 240 + 200.76) / 3 ≈ 226.9.
     */
    private float baseline=480*0.5f;

    public StepDetector()
    {
        // maps an acceleration of one g to half the baseline (sign inverted)
        coefficients[0]=-(0.05098581f*baseline);
        coefficients[1]=-(baseline*(1f/60f));
    }

    /*enables the user to define as custom threshold**/
    public void setThreshold(float threshold)
    {
        this.threshold = threshold;
    }

    public void addListener(StepListener listener)
    {
        listeners.add(listener);
    }

    //TODO maybe it will be good to figure a way to remove the listener

    @Override
    public void onSensorChanged(SensorEvent event) {
        float averageAccAxis;
        Sensor sensor = event.sensor;
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_ORIENTATION)
                return;

            // Only accelerometer events continue, so the factor applied below is coefficients[1],
            // which is -4.
            int accelerationType=sensor.getType()==Sensor.TYPE_ACCELEROMETER? 1:0;

            //check if we are interested in this sensor
            if (accelerationType!=1)
                return;

            {
                averageAccAxis=0;
                for(int i=0;i<3;i++){
                    averageAccAxis+=baseline+event.values[i]*coefficients[accelerationType];
                }

                averageAccAxis /=3;

                float currentSign = averageAccAxis > magnitudes[0] ? 1 : (averageAccAxis < magnitudes[0] ? -1 : 0);
                // A sign opposite to the last one means magnitudes[0] was a turning point: rising
                // now marks a trough, falling marks a crest.
                if (currentSign == -lastSigns[0]) {
                    int peakIndex = currentSign > 0 ? 0 : 1;
                    peaks[peakIndex][0] = magnitudes[0];
                    float diff = Math.abs(peaks[peakIndex][0] - peaks[1 - peakIndex][0]);

                    // Example with threshold 10 and a previous swing of 30: a swing of 25 passes
                    // both checks (25 > 20 and 30 > 8.3). Because lastDiffs starts at 0, the first
                    // large swing never counts but becomes the reference.
                    if (diff > threshold) {
                        boolean largeEnough = diff > lastDiffs[0] * 2/3;
                        boolean notContra = lastDiffs[0]  > diff / 3;
                        // A step on a trough blocks a step on the next crest, and vice versa. That
                        // rejection resets lastPeakIndex to -1, so the extremum after it can count
                        // again.
                        boolean alternating = lastPeakIndex != 1 - peakIndex;
                        if (largeEnough && notContra && alternating) {
                            for (StepListener listener : listeners){
                                listener.onStep();
                            }

                            lastPeakIndex = peakIndex;
                        } else {
                            lastPeakIndex = -1;
                        }
                    }
                    // Every turning point updates the reference swing, even when it is below the
                    // threshold.
                    lastDiffs[0] = diff;
                }
                lastSigns[0] = currentSign;
                magnitudes[0] = averageAccAxis;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
