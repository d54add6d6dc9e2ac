package com.norvetra.lantern;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * From API 23: switches the torch of the first camera that has a flash, without opening it.
 */
@TargetApi(Build.VERSION_CODES.M)
class TorchModeFlashController implements FlashController {

    private final CameraManager cameraManager;
    /**
     * Stays null when no camera reports a flash, and then on and off do nothing.
     */
    private String cameraId;
    private boolean flashOn;

    TorchModeFlashController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // get may return null, and Boolean.TRUE.equals counts that as no flash.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            // No camera can be reached: the flash stays off.
        }
    }

    @Override
    public void on() {
        setTorchMode(true);
    }

    @Override
    public void off() {
        setTorchMode(false);
    }

    @Override
    public boolean isFlashOn() {
        // Reflects only this object's last successful call. A torch switched by another app or by
        // the system is not seen here.
        return flashOn;
    }

    private void setTorchMode(boolean enabled) {
        if (cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, enabled);
            // Set only after the call has succeeded, so a failed switch leaves the old state.
            flashOn = enabled;
        } catch (CameraAccessException e) {
            // The camera is held elsewhere: the flash keeps its state.
        }
    }
}
