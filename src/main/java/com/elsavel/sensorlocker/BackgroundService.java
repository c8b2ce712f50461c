/*
 * Watches the proximity sensor in the background and turns a near-then-far reading pair into a
 * screen toggle. onCreate registers this service as listener, onSensorChanged classifies each
 * reading and compares it with the previous one, and onDestroy unregisters. The fields
 * previousTime and previousState carry that comparison between events.
 */
package com.elsavel.sensorlocker;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

public class BackgroundService extends Service implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor proximitySensor;

    long previousTime = 0;
    /**
     * Null until the first event, so the first reading can never complete a gesture.
     */
    SensorState previousState;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onSensorChanged(SensorEvent event) {
        SensorState state;
        // Only an exact 0 counts as CLOSE; any nonzero distance, however small, counts as FAR.
        if(event.values[0] == 0) {
            state = SensorState.CLOSE;
        } else {
            state = SensorState.FAR;
        }

        // Example: CLOSE at 5000 ms then FAR at 5800 ms gives 800 < 1000, so the gesture fires.
        long currentTime = System.currentTimeMillis();
        // A quick close-then-far wave over the sensor locks or wakes the screen
        if(currentTime - previousTime < 1000 && SensorState.CLOSE.equals(previousState) && SensorState.FAR.equals(state)) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm.isScreenOn()) {
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                // lockNow is only called when the Admin component is an active device admin.
                if (devicePolicyManager.isAdminActive(new ComponentName(this, Admin.class))) {
                    devicePolicyManager.lockNow();
                } else {
                    Toast.makeText(this, "Admin access is not enabled", Toast.LENGTH_LONG).show();
                }
            } else {
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WaveUnlock");
                // ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it on
                // after the immediate release.
                wakeLock.acquire();
                wakeLock.release();
            }
        }

        // Updated on every event, so the window measures time since the last reading.
        previousTime = currentTime;
        previousState = state;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this, proximitySensor);
    }
    @Override
    public IBinder onBind (Intent intent){
        return null;
    }
    public void onAccuracyChanged(Sensor sensor, int accuracy){}


}
