/*
 * Package-private checks for flash use: whether the caller or this app holds CAMERA, whether the
 * device has a camera flash, and whether the API level is 23 or newer, the only static check.
 */
package com.norvetra.lantern;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

class Utils {

    boolean checkForCameraPermission(Context context) {
        int hasPerm = context.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        return (hasPerm == PackageManager.PERMISSION_GRANTED);
    }

    boolean checkIfCameraFeatureExists(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    static boolean isMarshmallowAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
