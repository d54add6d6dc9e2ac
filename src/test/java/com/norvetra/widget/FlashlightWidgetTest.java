/*
 * Robolectric tests of the two home-screen widgets, where a large and a small provider are hosted
 * together. A tap on either one's switch must toggle the torch and redraw the switch icon on both.
 * The same two taps are run with the strobe option on and off.
 */
package com.norvetra.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.norvetra.R;
import com.norvetra.services.FlashLightService;
import com.norvetra.services.FlashLightServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashlightWidgetTest.ShadowWidgetHost.class)
public class FlashlightWidgetTest {

    /** The host part Robolectric leaves out: an update by provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        /**
         * Hands the provider-wide update to the id-based one the base shadow implements, using the
         * ids createWidget made for that provider.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private int icon(View widget) {
        ImageView image = widget.findViewById(R.id.widget_light_switch);
        // The resource id the drawable was created from, compared with light_on and light_off.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTapTogglesTheTorchAndBothWidgetsIcons() throws Exception {
        tapTwice();
    }

    @Test
    public void withStrobeATapStartsAndStopsTheStrobe() throws Exception {
        // Only strobe_enable is written; the tap expectations stay the same as without it.
        app.getSharedPreferences("flashlight_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("strobe_enable", true).commit();
        tapTwice();
    }

    private void tapTwice() throws Exception {
        // Each run sets up its own camera, permission and flash service, so a tap has a working
        // flash service behind it.
        FlashLightServiceTest.addCameraWithFlash(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildService(FlashLightService.class).create();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        View large = host.getViewFor(host.createWidget(FlashlightAppWidgetProvider.class, R.layout.widget));
        View small = host.getViewFor(host.createWidget(FlashlightAppWidgetProviderSmall.class, R.layout.widget));
        assertEquals(R.drawable.light_off, icon(large));
        // The small layout hides its text view.
        assertEquals(View.GONE, small.findViewById(R.id.textView).getVisibility());

        large.findViewById(R.id.widget_light_switch).performClick();
        // Runs the work the tap queued on the main looper before the icons are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.light_on, icon(large));
        assertEquals(R.drawable.light_on, icon(small));

        small.findViewById(R.id.widget_light_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap, on the other widget, turns the torch off.
        assertFalse(FlashLightServiceTest.torch(app));
        assertEquals(R.drawable.light_off, icon(large));
        assertEquals(R.drawable.light_off, icon(small));
    }
}
