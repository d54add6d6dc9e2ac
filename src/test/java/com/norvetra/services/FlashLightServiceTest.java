/*
 * Robolectric tests of FlashLightService against a camera service with one camera "0" that has a
 * flash. Requests reach the service either as MyApplication's flash broadcast or as
 * FlashLightIntentService intents run by hand. Strobe options are written straight into the app's
 * preferences. Each status broadcast is recorded, so a strobe shows up as both true and false
 * states, while the torch itself is read from the shadow camera service. The strobe thread runs in
 * real time, so the tests sleep and then drain the main looper.
 */
package com.norvetra.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.norvetra.MyApplication;
import com.norvetra.helper.CONSTANTS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashLightServiceTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Holds each isFlashOn value broadcast, in order of delivery.
     */
    private final List<Boolean> strobeStates = new ArrayList<>();

    /** The device: a back camera "0" with a flash, its torch off. */
    public static void addCameraWithFlash(Context context) throws CameraAccessException {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);
        // Sets a known starting state, so torch reads false until something switches it.
        cameraManager.setTorchMode("0", false);
        // Declares the camera-flash system feature on the package manager.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    public static boolean torch(Context context) {
        // Reads the shadow's torch state for camera 0, the one set up above.
        return shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0");
    }

    @Before
    public void setUp() throws CameraAccessException {
        addCameraWithFlash(app);
        // Registered on the application itself, so status broadcasts limited to the app's package
        // still reach it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                strobeStates.add(intent.getBooleanExtra("isFlashOn", false));
            }
        }, new IntentFilter(CONSTANTS.BROADCAST_FLASH_STATUS));
    }

    private void strobe(boolean enable, int delay) {
        // Uses the same file and keys as MyApplication, and commit writes at once, before the next
        // request can read them.
        app.getSharedPreferences("flashlight_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("strobe_enable", enable).putInt("strobe_value", delay).commit();
    }

    /** Sends the flash broadcast as the app does and delivers it. */
    private void send(int state, boolean strobe) {
        app.turnOnFlashLight(state, strobe);
        // A sent broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the strobe thread run for a while, then hands its messages to the main looper. */
    private void runFor(long millis) throws InterruptedException {
        // A real sleep, because the runner thread counts real time; its messages wait on the main
        // looper until it idles. With a 10 ms delay, 300 ms leaves room for many on and off
        // states.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void handleNextRequest() {
        // Takes the intent the last FlashLightIntentService call started and handles it at once,
        // on this thread.
        Robolectric.buildIntentService(FlashLightIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBroadcastTogglesTheTorchAndTheSavedState() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ServiceController<FlashLightService> controller = Robolectric.buildService(FlashLightService.class).create();
        // The service runs in the foreground as soon as it is created.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        // State 0 with no status toggles: on here, off on the next send.
        send(0, false);
        assertTrue(torch(app));
        assertTrue(MyApplication.isFlashOn(app));

        send(0, false);
        assertFalse(torch(app));
        assertFalse(MyApplication.isFlashOn(app));

        // Destroying the service turns the torch off.
        send(0, false);
        controller.destroy();
        assertFalse(torch(app));
    }

    @Test
    public void flashRequestsStartAndStopTheStrobe() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Strobe on with a 10 ms delay.
        strobe(true, 10);
        Robolectric.buildService(FlashLightService.class).create();

        FlashLightIntentService.turnOnFlashLight(app);
        handleNextRequest();
        runFor(300);
        assertTrue(strobeStates.contains(true));
        assertTrue(strobeStates.contains(false));
        // The saved state stays on even though the strobe keeps turning the torch off and on.
        assertTrue(MyApplication.isFlashOn(app));

        FlashLightIntentService.turnOffFlashLight(app);
        handleNextRequest();
        // States already delivered are cleared first, so only ones sent after the stop would show.
        strobeStates.clear();
        runFor(100);
        assertTrue(strobeStates.isEmpty());
        assertFalse(torch(app));
        assertFalse(MyApplication.isFlashOn(app));
    }

    @Test
    public void anUpdateOnlyChangesARunningStrobeAndAStartRestartsIt() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        strobe(true, 10);
        Robolectric.buildService(FlashLightService.class).create();

        FlashLightIntentService.updateFlashLight(app);
        handleNextRequest();
        // An update with no strobe running changes nothing.
        runFor(100);
        assertTrue(strobeStates.isEmpty());

        // A nonzero state without strobe sends START, so a 10 ms strobe begins.
        send(10, false);
        runFor(100);
        assertFalse(strobeStates.isEmpty());

        strobe(true, 60000);
        // UPDATE only changes the running strobe's delay, to 60000 ms, so once the 50 ms drain has
        // passed no further state comes within 100 ms.
        send(60000, true);
        runFor(50);
        strobeStates.clear();
        runFor(100);
        assertTrue(strobeStates.isEmpty());

        strobe(true, 10);
        // START replaces the slow strobe with a new 10 ms one.
        send(10, false);
        runFor(100);
        assertFalse(strobeStates.isEmpty());

        // Without a status the saved state, on since the first start, picks STOP.
        send(0, false);
        assertFalse(torch(app));
        assertFalse(MyApplication.isFlashOn(app));
    }

    @Test
    public void withoutTheCameraPermissionNothingIsSwitched() {
        // No camera permission is granted here.
        Robolectric.buildService(FlashLightService.class).create();
        send(0, false);
        assertFalse(torch(app));
        assertFalse(MyApplication.isFlashOn(app));
    }
}
