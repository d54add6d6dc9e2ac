/*
 * Robolectric tests of the floating head. The settings screen grants the header option, and the
 * service that click started is built from its intent. The head is then found as the ImageView
 * among the window manager's views. Touches are dispatched straight to that view, so taps and
 * drags run the head's own listener.
 */
package com.norvetra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norvetra.MyApplication;
import com.norvetra.R;
import com.norvetra.SettingActivity;
import com.norvetra.SettingActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashHeadServiceTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /** The head among the windows (the settings screen has one too), or null. */
    private View head() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (view instanceof ImageView) {
                return view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0, as for a single instant
        // touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Grants the header option on the settings screen and starts the head as the app does. */
    private ServiceController<FlashHeadService> grantHeader(SettingActivity activity) {
        // Overlays are allowed first, so the click saves the option and starts the service instead
        // of opening the settings page.
        ShadowSettings.setCanDrawOverlays(true);
        ((CheckBox) activity.findViewById(R.id.chk_header)).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FlashHeadService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        return Robolectric.buildService(FlashHeadService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void aTapOnTheHeadTogglesTheTorchAndUncheckingRemovesIt() throws Exception {
        FlashLightServiceTest.addCameraWithFlash(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The flash service is created so it is there to act on the tap.
        Robolectric.buildService(FlashLightService.class).create();
        SettingActivity activity = SettingActivityTest.launch(null);
        ServiceController<FlashHeadService> head = grantHeader(activity);
        View icon = head();
        // The head starts 100 pixels down, in an overlay window.
        assertEquals(100, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) icon.getLayoutParams()).type);

        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        // Advances the main looper's clock by a second, so any work the tap posted, delayed or
        // not, runs before the torch is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(FlashLightServiceTest.torch(app));

        ((CheckBox) activity.findViewById(R.id.chk_header)).performClick();
        assertEquals(FlashHeadService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop, so the test destroys the service itself before
        // checking that the head window is gone.
        head.destroy();
        assertNull(head());
    }

    @Test
    public void aDragMovesTheHeadByTheFingersTravel() {
        grantHeader(SettingActivityTest.launch(null));
        View icon = head();
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 60, 90);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The finger moved from (10, 10) to (60, 90), which is 50 across and 80 down, so x goes
        // from 0 to 50 and y from 100 to 180.
        assertEquals(50, params.x);
        assertEquals(180, params.y);
    }
}
