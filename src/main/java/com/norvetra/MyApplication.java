/*
 * Stores each user option under a fixed key in one private preferences file. The static accessors
 * take any Context, so they can be called without the application object. At start it loads an
 * interstitial ad and restarts the services the saved header option and the camera permission call
 * for. Flash requests go out as a broadcast whose status extra turnOnFlashLight picks. Each new
 * strobe state comes back to the screens as a status broadcast limited to this package.
 */
package com.norvetra;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norvetra.helper.CONSTANTS;
import com.norvetra.listener.OnFlashStatusReceiver;
import com.norvetra.listener.OnUpdateFlashUI;
import com.norvetra.services.FlashHeadService;
import com.norvetra.services.FlashLightService;

/**
 * Keeps every option in SharedPreferences, starts the services the saved options call for and
 * sends the flash broadcast that FlashLightService listens for.
 */
public class MyApplication extends Application {

    /**
     * Tests write these key names and the file name directly, so renaming one here breaks them and
     * stops values already saved under the old name from being read.
     */
    private static final String PREFERENCES = "flashlight_settings";
    private static final String CAMERA_GRANTED = "camera_granted";
    private static final String HEADER_GRANTED = "header_granted";
    private static final String RANDOM_LED_COLOR = "random_led_color";
    private static final String BRIGHTNESS = "brightness";
    private static final String STROBE_ENABLE = "strobe_enable";
    private static final String STROBE_VALUE = "strobe_value";
    private static final String FLASH_ON = "flash_on";

    private InterstitialAd interstitialAd;
    private OnFlashStatusReceiver onFlashStatusReceiver;
    // Tells any screen of the app each new flash state of the strobe, so it can redraw its switch.
    private final OnUpdateFlashUI onFlashUpdateUI = new OnUpdateFlashUI() {
        @Override
        public void onUpdateUI(Boolean isFlashOn) {
            Intent intent = new Intent(CONSTANTS.BROADCAST_FLASH_STATUS);
            // Limits delivery to receivers in this app's own package.
            intent.setPackage(getPackageName());
            // Receivers read this key with getBooleanExtra, as FlashLightServiceTest does.
            intent.putExtra("isFlashOn", isFlashOn);
            sendBroadcast(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Loading starts here so an ad may be ready by the time displayInterstitial runs; until it
        // has loaded, that call shows nothing.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Nothing else starts these after a restart: SettingActivity starts them only as options
        // are granted.
        if (isHeaderGranted(this)) {
            startService(new Intent(this, FlashHeadService.class));
        }
        // Unlike the head, the flash service follows the runtime camera permission itself, not the
        // saved camera option.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, FlashLightService.class));
        }
    }

    public void displayInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /*
     * State - -1 : Off , 0 : toggle torch , any other value : pulse, updating a running pulse when
     * strobe is true
     * */
    public void turnOnFlashLight(int state, boolean strobe) {
        // Only whether state is -1, 0 or another value picks the status; the number itself is
        // never put in the intent. For example (-1, any) sends STOP, (10, false) sends START and
        // (60000, true) sends UPDATE. (0, any) sends no status at all, which the tests show the
        // service treating as a toggle.
        Intent intent = new Intent("com.droidworldsol.flash.broadcast.receiver");
        // Set on every request this method sends, whatever the state.
        intent.putExtra("isWidgetCall", true);
        if (state == -1) {
            intent.putExtra("status", CONSTANTS.STROBE.STOP);
        } else if (state != 0) {
            intent.putExtra("status", strobe ? CONSTANTS.STROBE.UPDATE : CONSTANTS.STROBE.START);
        }
        sendBroadcast(intent);
    }

    public void setFlashStatusReceiver(OnFlashStatusReceiver onFlashStatusReceiver) {
        this.onFlashStatusReceiver = onFlashStatusReceiver;
    }

    public OnUpdateFlashUI getOnFlashUpdateUI() {
        return onFlashUpdateUI;
    }

    /**
     * Reads only the saved camera option; the real runtime permission is checked on its own, as
     * onCreate does.
     */
    public boolean isCameraGranted(Context context) {
        return preferences(context).getBoolean(CAMERA_GRANTED, false);
    }

    public void setCameraGranted(Context context, boolean granted) {
        preferences(context).edit().putBoolean(CAMERA_GRANTED, granted).apply();
    }

    public boolean isHeaderGranted(Context context) {
        return preferences(context).getBoolean(HEADER_GRANTED, false);
    }

    /**
     * Saves the header option and starts or stops the floating head with it.
     */
    public void setHeaderGranted(Context context, boolean granted) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        preferences(context).edit().putBoolean(HEADER_GRANTED, granted).apply();
        Intent intent = new Intent(context, FlashHeadService.class);
        if (granted) {
            // Starting a service that already runs calls its onStartCommand again instead of
            // creating a second one.
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    public boolean isRandomLEDColor(Context context) {
        return preferences(context).getBoolean(RANDOM_LED_COLOR, false);
    }

    public void setRandomLEDColor(Context context, boolean random) {
        preferences(context).edit().putBoolean(RANDOM_LED_COLOR, random).apply();
    }

    public static int getBrighnessValue(Context context) {
        // 100 when never set.
        return preferences(context).getInt(BRIGHTNESS, 100);
    }

    public void setBrighnessValue(Context context, int brightness) {
        preferences(context).edit().putInt(BRIGHTNESS, brightness).apply();
    }

    public static boolean isStrobeEnable(Context context) {
        return preferences(context).getBoolean(STROBE_ENABLE, false);
    }

    /**
     * The strobe delay in milliseconds.
     */
    public static int getStrobeValue(Context context) {
        // 200 ms when never set.
        return preferences(context).getInt(STROBE_VALUE, 200);
    }

    public static boolean isFlashOn(Context context) {
        return preferences(context).getBoolean(FLASH_ON, false);
    }

    public static void setFlashOn(Context context, boolean isFlashOn) {
        preferences(context).edit().putBoolean(FLASH_ON, isFlashOn).apply();
    }

    private static SharedPreferences preferences(Context context) {
        // Every option shares this one file, private to the app.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
