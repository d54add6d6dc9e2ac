/*
 * Static helpers for API-level checks, color lookup and the runtime camera permission.
 * isCameraPermissionEnabled treats the permission as held below API 23, where it comes with
 * installation. RequestCameraPermission asks for it, first showing an OK/Cancel explanation when
 * the platform says one is due. Both answer paths end in the activity's onRequestPermissionsResult
 * under MY_PERMISSIONS_REQUEST_CAMERA: the system calls it after a request, and Cancel calls it
 * directly with a denial.
 */
package com.norvetra.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;

import com.norvetra.R;

public class Utils {
    /**
     * Results are matched against this code in onRequestPermissionsResult to tell camera results
     * apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 11;

    /**
     * Context.getColor exists only from API 23; older levels fall back to Resources.getColor,
     * which takes no theme.
     */
    public static int getColor(Context context, int id) {
        if (IS_VALID_VERSION(Build.VERSION_CODES.M))
            return context.getColor(id);
        else
            return context.getResources().getColor(id);

    }

    /**
     * Returns a boxed Boolean that is true when the device API level is at least version; for
     * example 23 on an API 23 device gives true.
     */
    public static Boolean IS_VALID_VERSION(int version) {
        return (Build.VERSION.SDK_INT >= version);
    }

    public static Boolean isCameraPermissionEnabled(Activity context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return  true;
        }else{
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        }
    }

    //METHOD TO REQUEST PERMISSION
    @TargetApi(Build.VERSION_CODES.M)
    public static void RequestCameraPermission(final Activity context) {
        // Nothing happens when the permission is already held, so no result callback follows in
        // that case.
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.CAMERA)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showMessageOKCancel(context, context.getString(R.string.dialog_camera_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Activity.requestPermissions needs API 23, hence the annotation;
                        // SettingActivity calls this only after its own version check.
                        context.requestPermissions(
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel counts as a denial, so the activity unchecks the camera option.
                        context.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_CAMERA,
                                new String[]{Manifest.permission.CAMERA},
                                new int[]{PackageManager.PERMISSION_DENIED});
                    }
                });

            } else {
                // No explanation needed, we can request the permission.
                context.requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    /**
     * Dismissing with back or an outside tap cancels the dialog without running either listener.
     */
    private static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }


}
