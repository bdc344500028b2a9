/*
 * Registers for accelerometer readings as soon as it is constructed and turns each reading into a
 * multiple of standard gravity. When that multiple passes the threshold and the last reported
 * shake is old enough, it calls the listener given to setOnShakeListener.
 */
package com.lanmerix.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake: an acceleration of more than SHAKE_THRESHOLD
 * times gravity, at most once every SHAKE_INTERVAL_MS.
 */
public class SensorManagerHelper implements SensorEventListener {

    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 500;

    private OnShakeListener onShakeListener;
    /**
     * Starts at 0, so the first strong reading always passes the interval check.
     */
    private long lastShakeTime = 0;

    public SensorManagerHelper(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // For readings (30, 0, 9.8) the magnitude is about 31.6, or 3.2 g, which counts as a
        // shake; for (9.8, 0, 9.8) it is about 13.9, or 1.4 g, which is ignored.
        float gForce = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (gForce > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            // Readings can arrive before any listener is set, and a strong one still advances
            // lastShakeTime.
            if (onShakeListener != null)
                onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
