/*
 * Picks a FlashController by API level in initTorch, then switches the flash directly or lets a
 * StroboRunner on its own thread alternate it. The runner's messages go to a main-looper Handler,
 * so each flash change and UI callback of a strobe happens on the main thread. Calls must come in
 * order: initTorch before anything that switches the flash, and pulse before withDelay.
 * withDelay's behaviour is decided by the pulse and update flags.
 */
package com.norvetra.lantern;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.norvetra.helper.StroboRunner;
import com.norvetra.listener.OnUpdateFlashUI;

import java.util.concurrent.TimeUnit;

/**
 * The torch: switches the flash through a FlashController and runs the strobe. The display calls
 * act on the window only when the lantern was made from an Activity.
 */
public class Lantern {

    private final Context context;
    /**
     * Stays null until initTorch finds both the permission and a flash; while null, every
     * switching call does nothing.
     */
    private FlashController flashController;
    /**
     * Set and cleared together with strobeThread; handleMessage compares its own runner against
     * this field.
     */
    private StroboRunner stroboRunner;
    private Thread strobeThread;
    private boolean pulse;
    private boolean update;

    public Lantern(Context context) {
        this.context = context;
    }

    public void initTorch() {
        Utils utils = new Utils();
        // Without the permission or a flash nothing is set up, and the other calls change nothing.
        if (!utils.checkForCameraPermission(context) || !utils.checkIfCameraFeatureExists(context)) {
            return;
        }
        // From API 23 the torch is switched through the camera service; below it a camera is held
        // open.
        if (Utils.isMarshmallowAndAbove()) {
            flashController = new TorchModeFlashController(context);
        } else {
            flashController = new CameraFlashController();
        }
    }

    public Lantern alwaysOnDisplay(boolean enable) {
        Window window = window();
        if (window != null) {
            if (enable) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        return this;
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE hands the level back to the system, so disabling undoes the full
     * setting.
     */
    public Lantern fullBrightDisplay(boolean enable) {
        return screenBrightness(enable ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    public Lantern autoBright(boolean enable) {
        // Handing the level back to the system lets its automatic brightness act.
        return enable ? screenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) : this;
    }

    public Lantern enableTorchMode(boolean enable) {
        if (flashController != null) {
            if (enable) {
                flashController.on();
            } else {
                flashController.off();
            }
        }
        return this;
    }

    /**
     * Sets up the strobe that withDelay starts (update: only changes the running one's delay);
     * disabling it stops a running strobe.
     */
    public Lantern pulse(boolean enable, boolean update) {
        this.pulse = enable;
        this.update = update;
        if (!enable) {
            stopStrobe();
        }
        return this;
    }

    public Lantern withDelay(int delay, TimeUnit unit, final OnUpdateFlashUI onUpdateFlashUI) {
        if (flashController == null || !pulse) {
            return this;
        }
        // For example withDelay(2, SECONDS, callback) gives a freq of 2000 ms.
        int freq = (int) unit.toMillis(delay);
        // An update with no strobe running starts nothing and leaves the flash as it is.
        if (update) {
            if (stroboRunner != null) {
                stroboRunner.freq = freq;
            }
            return this;
        }
        // Any earlier strobe is stopped first, so at most one runner thread is tied to this
        // lantern.
        stopStrobe();
        final StroboRunner runner = new StroboRunner();
        runner.freq = freq;
        runner.addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message sent just before this strobe was stopped is dropped.
                if (runner != stroboRunner) {
                    return;
                }
                // A what of 1 turns the flash on; any other value turns it off.
                if (msg.what == 1) {
                    flashController.on();
                } else {
                    flashController.off();
                }
                if (onUpdateFlashUI != null) {
                    // Reports the controller's state after switching, which can differ from what
                    // the message asked if the controller failed to switch.
                    onUpdateFlashUI.onUpdateUI(flashController.isFlashOn());
                }
            }
        });
        // Stored before the thread starts, so the runner's first message already matches this
        // field.
        stroboRunner = runner;
        strobeThread = new Thread(runner);
        strobeThread.start();
        return this;
    }

    /**
     * Stops the strobe first, so no message still queued from it can act, then switches the flash
     * off.
     */
    public void cleanup() {
        stopStrobe();
        enableTorchMode(false);
    }

    public boolean isFlashLightOn() {
        return flashController != null && flashController.isFlashOn();
    }

    private void stopStrobe() {
        if (strobeThread != null) {
            // interrupt only asks the thread to end and does not wait; clearing stroboRunner is
            // what makes its late messages be ignored.
            strobeThread.interrupt();
            strobeThread = null;
            stroboRunner = null;
        }
    }

    private Lantern screenBrightness(float brightness) {
        Window window = window();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = brightness;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * Null for a Service or the application Context, which makes the display calls do nothing
     * there.
     */
    private Window window() {
        return context instanceof Activity ? ((Activity) context).getWindow() : null;
    }
}
