/*
 * Robolectric tests start the background service through the launcher activity and feed it fake
 * proximity readings through the shadow sensor manager. A reading of 0 is close and 5 is far. Each
 * test checks what a close-then-far sequence does: lock the screen, wake it, or show a toast when
 * no admin is active.
 */
package com.elsavel.sensorlocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    SensorManager sensors = app.getSystemService(SensorManager.class);
    Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

    BackgroundService start() {
        // The sensor must exist before the service is created, or it has nothing to listen to.
        shadowOf(sensors).addSensor(proximity);
        Robolectric.buildActivity(MainActivity.class).create();
        assertNotNull(shadowOf(app).peekNextStartedService());
        // The service is built from the intent the activity queued, so the same launch path is
        // exercised.
        return Robolectric.buildService(BackgroundService.class, shadowOf(app).getNextStartedService()).create().get();
    }

    void read(float distance) {
        // Sends one reading directly to all registered listeners.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {distance}).build());
    }

    @Test
    public void openingAppListensUntilServiceDestroyed() {
        BackgroundService service = start();
        assertTrue(shadowOf(sensors).hasListener(service));
        service.onDestroy();
        assertFalse(shadowOf(sensors).hasListener(service));
    }

    @Test
    public void quickWaveLocksScreen() {
        // Needed for locking; without an active admin the last test gets a toast instead.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, Admin.class));
        start();
        read(0);
        read(5);
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void quickWaveWakesScreenWhenOff() {
        // Screen off, so the wave should wake it rather than lock it.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        start();
        read(0);
        read(5);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("WaveUnlock", shadowOf(wakeLock).getTag());
        // The wake lock must be released again, not left held.
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void onlyQuickCloseThenFarActs() throws Exception {
        start();
        read(5);
        read(0);
        // A one-second gap between close and far must not count as a wave.
        Thread.sleep(1000);
        read(5);
        read(5);
        read(0);
        // Neither the slow pair nor the far readings have triggered anything yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        read(5);
        // No admin is active here, so the quick wave shows this toast.
        assertEquals("Admin access is not enabled", ShadowToast.getTextOfLatestToast());
    }
}
