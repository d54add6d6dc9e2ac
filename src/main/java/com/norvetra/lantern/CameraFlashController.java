package com.norvetra.lantern;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * Below API 23: holds the camera open in torch mode while the flash is on, and releases it when
 * the flash goes off.
 */
@SuppressWarnings("deprecation")
class CameraFlashController implements FlashController {

    private Camera camera;

    @Override
    public void on() {
        // A held camera means the torch is already lit, and opening it a second time would fail.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open gives null when there is no back camera. The next call then throws, and
            // the catch below handles it.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            // Some devices light the torch only while a preview runs.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
        } catch (Exception e) {
            // No back camera, or it is held by another app: the flash stays off.
            off();
        }
    }

    @Override
    public void off() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean isFlashOn() {
        // The flash counts as on exactly while this object holds the camera.
        return camera != null;
    }
}
