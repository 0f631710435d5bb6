package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * A step source. stepCount is shared by all sources, so a fallback source counts on from the
 * value seeded by setStepCount.
 */
public abstract class SensorBase implements SensorEventListener {
    protected static int stepCount;
    protected Context context;
    protected StepListener stepListener;
    protected SensorManager sensorManager;

    public interface StepListener {
        void onStep(int step);
    }

    public SensorBase(Context context, StepListener stepListener) {
        this.context = context;
        this.stepListener = stepListener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static void setStepCount(int count) {
        stepCount = count;
    }

    /**
     * Starts listening; false when the sensor is missing or cannot be registered.
     */
    public abstract boolean startListening();

    public void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
