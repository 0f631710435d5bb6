/*
 * Step source backed by the hardware step counter. startListening registers only when the sensor
 * manager, the activity-recognition grant (Android 10 and later) and the sensor are all present.
 * Each reading replaces the shared stepCount with the counter's value and passes it to the
 * listener.
 */
package app.sensor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * Steps from the hardware step counter (steps since boot).
 */
public class SensorStepCounter extends SensorBase {

    public SensorStepCounter(Context context, StepListener stepListener) {
        super(context, stepListener);
    }

    @Override
    public boolean startListening() {
        if (sensorManager == null) {
            return false;
        }
        // from Android 10 the step counter delivers nothing without this permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // registerListener can also fail; false is returned then, just as for a missing sensor.
        return sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The counter reports a running total since boot, so it overwrites stepCount instead of
        // adding to it. Any value seeded by setStepCount is discarded.
        stepCount = (int) event.values[0];
        if (stepListener != null) {
            stepListener.onStep(stepCount);
        }
    }
}
