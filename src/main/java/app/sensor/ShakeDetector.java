/*
 * Counts steps from the accelerometer. Each reading becomes a magnitude in g and counts as a step
 * when it exceeds 1.3 g and at least 300 ms have passed since the last counted peak. The shared
 * stepCount is then increased and reported.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Fallback step source: each accelerometer peak above THRESHOLD (in g), at least DEBOUNCE_MS after
 * the last one, counts as a step.
 */
public class ShakeDetector extends SensorBase {
    private static final float THRESHOLD = 1.3f;
    private static final long DEBOUNCE_MS = 300;
    /**
     * Starting at minus DEBOUNCE_MS lets the first peak count even when its timestamp is 0 ms.
     */
    private long lastShakeMillis = -DEBOUNCE_MS;

    public ShakeDetector(Context context, StepListener stepListener) {
        super(context, stepListener);
    }

    @Override
    public boolean startListening() {
        if (sensorManager == null) {
            return false;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // At rest the magnitude is about 1 g from gravity alone. A reading of x 0.5, y 0.3, z 1.2
        // g gives the square root of 1.78, about 1.33 g, which passes the threshold.
        double g = Math.sqrt(x * x + y * y + z * z);
        // Sensor timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds to
        // compare with DEBOUNCE_MS.
        long now = event.timestamp / 1000000L;
        if (g > THRESHOLD && now - lastShakeMillis >= DEBOUNCE_MS) {
            lastShakeMillis = now;
            // The shared counter is increased here, so counting goes on from whatever setStepCount
            // or another source left in it.
            stepCount++;
            if (stepListener != null) {
                stepListener.onStep(stepCount);
            }
        }
    }
}
