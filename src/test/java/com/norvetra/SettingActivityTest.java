/*
 * Robolectric tests that drive the settings screen through its views and permission callbacks,
 * then reopen it to check that the options survive in MyApplication's preferences. launch builds
 * the screen from the real launcher intent and is reused by FlashHeadServiceTest. A permission
 * prompt is answered by granting in the shadow application and then calling
 * onRequestPermissionsResult, as the system would.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.norvetra.helper.Utils;
import com.norvetra.services.FlashLightService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The cast holds only while the manifest names MyApplication as the application class.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /** Opens the app as the launcher does; also the README's start command. */
    public static SettingActivity launch(String extra) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.norvetra");
        // Fails if the launcher entry points at another activity.
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            // Put as a boolean true, for example checkCamera in the denial test.
            intent.putExtra(extra, true);
        }
        // setup takes the activity through create, start and resume, so its views show their saved
        // values.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void optionsAreSavedAndRestoredAndTheCameraGrantStartsTheFlashService() {
        SettingActivity activity = launch(null);
        ((CheckBox) activity.findViewById(R.id.chk_random)).performClick();
        SeekBar seekBar = activity.findViewById(R.id.skbr_brightness);
        seekBar.setProgress(40);
        assertEquals("40%", ((TextView) activity.findViewById(R.id.txt_brightness_value)).getText().toString());
        // setProgress reaches only onProgressChanged, which sets the label, so lifting the finger
        // is called by hand here. The reopened screen showing 40 proves the value was saved.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        CheckBox camera = activity.findViewById(R.id.chk_camera);
        camera.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Utils.MY_PERMISSIONS_REQUEST_CAMERA, request.requestCode);
        // The permission is granted before the result is delivered, so any check the activity
        // makes finds it granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the camera box can no longer be changed.
        assertFalse(camera.isEnabled());
        assertEquals(FlashLightService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; clicking it finishes with -1,
        // which is Activity.RESULT_OK.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
        assertEquals(-1, shadowOf(activity).getResultCode());

        // A new activity over the same preferences, so every check below reads what the first one
        // saved.
        SettingActivity reopened = launch(null);
        assertTrue(((CheckBox) reopened.findViewById(R.id.chk_random)).isChecked());
        assertEquals(40, ((SeekBar) reopened.findViewById(R.id.skbr_brightness)).getProgress());
        assertEquals("40%", ((TextView) reopened.findViewById(R.id.txt_brightness_value)).getText().toString());
        CheckBox reopenedCamera = reopened.findViewById(R.id.chk_camera);
        assertTrue(reopenedCamera.isChecked());
        assertFalse(reopenedCamera.isEnabled());
    }

    @Test
    public void aDeniedCameraAndARefusedOverlayUncheckTheirBoxes() {
        SettingActivity activity = launch("checkCamera");
        // Delivers a denied camera result.
        activity.onRequestPermissionsResult(Utils.MY_PERMISSIONS_REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(((CheckBox) activity.findViewById(R.id.chk_camera)).isChecked());

        // With overlays not allowed, clicking the header box opens the system overlay page for a
        // result instead of saving the option.
        ShadowSettings.setCanDrawOverlays(false);
        CheckBox header = activity.findViewById(R.id.chk_header);
        header.performClick();
        Intent settingsPage = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settingsPage.getAction());
        // Result code 0 is Activity.RESULT_CANCELED: the user came back without allowing overlays.
        shadowOf(activity).receiveResult(settingsPage, 0, null);
        assertFalse(header.isChecked());
        assertFalse(app.isHeaderGranted(app));
    }
}
