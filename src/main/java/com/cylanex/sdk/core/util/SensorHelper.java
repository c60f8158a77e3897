/*
 * Registers for the default accelerometer on construction. A reading whose magnitude exceeds
 * gravity by more than 15 m/s² counts as a shake, and the listener hears of at most one shake per
 * second. The listener may be set after construction. onDestroy unregisters from the sensor
 * service and drops the listener; until then the registration stays active. On a device without an
 * accelerometer nothing is registered and no events arrive.
 */
package com.cylanex.sdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 监听加速度传感器，摇一摇时回调
 */
public class SensorHelper implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 15f;
    private static final long SHAKE_INTERVAL_MS = 1000;
    private final SensorManager sensorManager;
    private OnSensorEventListener listener;
    private long lastShakeTime;

    public SensorHelper(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public SensorHelper setOnSensorEventListener(OnSensorEventListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // 去掉重力后的加速度超过阈值视为一次摇动，间隔内只回调一次
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // Needs strictly more than 1000 ms since the last shake; lastShakeTime starts at 0, so the
        // first shake always passes. The time is recorded even when no listener is set.
        if (acceleration > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            if (listener != null) {
                listener.onSensorEvent();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onDestroy() {
        sensorManager.unregisterListener(this);
        listener = null;
    }

    public interface OnSensorEventListener {
        void onSensorEvent();
    }
}
