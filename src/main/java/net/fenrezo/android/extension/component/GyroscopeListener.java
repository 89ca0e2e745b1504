/*
 * Wraps the platform gyroscope and forwards each reading to a single OnTiltListener. The
 * constructor looks up the default gyroscope, and register and unregister do nothing when none was
 * found. Readings are delivered at the GAME rate after register until unregister. onSensorChanged
 * passes the second axis value as the callback's first argument and the first axis value as its
 * second.
 */
package net.fenrezo.android.extension.component;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GyroscopeListener implements SensorEventListener {
    public Context context;

    private SensorManager sensorManager;
    /**
     * Stays null when SensorManager is unavailable or the device has no gyroscope, which turns
     * register and unregister into no-ops.
     */
    private Sensor gyroscope;//陀螺仪

    private OnTiltListener tiltListener;

    public GyroscopeListener(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void setTiltListener(OnTiltListener tiltListener) {
        this.tiltListener = tiltListener;
    }

    public void unregister() {
        if (gyroscope == null) {
            return;
        }
        //取消陀螺仪数据监听
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 预定义x和y
        float x = event.values[0];
        float y = event.values[1];

        // The field is read once into a local, so the null check and the call see the same
        // listener even if setTiltListener runs in between.
        OnTiltListener listener = tiltListener;
        if (listener != null) {
            // Argument order is swapped: values[1] goes in as varX and values[0] as varY.
            listener.onTilt(y, x);
        }
    }

    public void register() {
        if (gyroscope == null) {
            return;
        }
        //注册陀螺仪数据监听，采用GAME采样频率
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnTiltListener {
        void onTilt(float varX, float varY);
    }
}
