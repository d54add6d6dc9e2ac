/*
 * Settings screen where the user opts into camera access, a header overlay, a random LED color and
 * a brightness level, with each choice stored through the application object taken in onCreate.
 * onCreate sets every control from its stored value before attaching its listener, so restoring
 * state fires no handler, and then applies the checkHeader and checkCamera intent extras after the
 * listeners exist, so those do start the permission flows. Checking the camera box leads to
 * requestCameraPermission, whose answer returns in onRequestPermissionsResult. Checking the header
 * box leads to isDrawOverlayPermissionEnabled, whose answer returns in onActivityResult.
 */
package com.norvetra;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvetra.helper.Utils;
import com.norvetra.services.FlashLightService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends AppCompatActivity {

    /**
     * Tags the overlay settings request, so onActivityResult acts only on results carrying this
     * code.
     */
    private static final int REQUEST_CODE = 1234;
    private MyApplication globV;
    private RelativeLayout layoutCamera;
    private CheckBox chkCamera;
    private CheckBox chkHeader;
    private CheckBox chkRandom;
    private SeekBar skbrBrightness;
    private TextView txtBrightnessValue;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The cast throws ClassCastException unless the application object is a MyApplication.
        globV= (MyApplication) getApplicationContext();
        globV.displayInterstitial();
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adView);
        // The banner stays hidden until onAdLoaded shows it, so no empty space is left when no ad
        // arrives.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow simply finishes this activity instead of navigating to a parent
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutCamera=findViewById(R.id.layout_camera);

        chkCamera=findViewById(R.id.chk_camera);
        chkHeader=findViewById(R.id.chk_header);
        chkRandom=findViewById(R.id.chk_random);
        skbrBrightness=findViewById(R.id.skbr_brightness);
        txtBrightnessValue=findViewById(R.id.txt_brightness_value);
        // Below API 23 the camera permission comes with installation, so the row is hidden and the
        // grant stored as true. On 23 and above, a permission already held leaves the row, its
        // texts and the box disabled and checked, so it cannot be changed here.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            //Camera enabled
            layoutCamera.setVisibility(View.GONE);
            globV.setCameraGranted(SettingActivity.this, true);
        } else if (Utils.isCameraPermissionEnabled(SettingActivity.this)){
            //disabled check box
            layoutCamera.setEnabled(false);
            findViewById(R.id.txt_camera_title).setEnabled(false);
            findViewById(R.id.txt_camera_text).setEnabled(false);
            findViewById(R.id.chk_camera).setEnabled(false);
            chkCamera.setChecked(true);
        }

        // A stored grant also checks the box, but only the row is disabled here; the checkbox
        // itself keeps its enabled state.
        if (globV.isCameraGranted(SettingActivity.this)){
            chkCamera.setChecked(true);
            layoutCamera.setEnabled(false);
        }

        if(globV.isHeaderGranted(SettingActivity.this)){
            chkHeader.setChecked(true);
        }

        // Only checking reacts; unchecking stores nothing, and a denied request unchecks the box
        // from onRequestPermissionsResult.
        chkCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //Check for camera permission
                    requestCameraPermission();
                }
            }
        });

        chkHeader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking does not store the grant at once: it is saved only once the overlay
                // permission is confirmed, here or in onActivityResult. Unchecking clears it
                // immediately.
                if(isChecked){
                    isDrawOverlayPermissionEnabled();
                } else {
                    globV.setHeaderGranted(SettingActivity.this, false);
                }
            }
        });

        chkRandom.setChecked(globV.isRandomLEDColor(SettingActivity.this));
        chkRandom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    globV.setRandomLEDColor(SettingActivity.this, true);
                } else {
                    globV.setRandomLEDColor(SettingActivity.this, false);
                }
            }
        });


        // The label is the stored number followed by the percentage string, e.g. a stored 40 shows
        // as "40" plus that resource.
        skbrBrightness.setProgress(MyApplication.getBrighnessValue(SettingActivity.this));
        txtBrightnessValue.setText(MyApplication.getBrighnessValue(SettingActivity.this)+getString(R.string.percentage));
        skbrBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The value is saved only when the thumb is released, while onProgressChanged updates
            // the label on every step.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = skbrBrightness.getProgress();
                globV.setBrighnessValue(SettingActivity.this,progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtBrightnessValue.setText(progress+getString(R.string.percentage));
            }
        });

        // These run after the listeners are attached, so setChecked(true) fires them and starts
        // the overlay or camera flow; a box that is already checked sees no change and fires
        // nothing.
        if(getIntent().hasExtra("checkHeader")){
            chkHeader.setChecked(true);
        }

        if(getIntent().hasExtra("checkCamera")){
            chkCamera.setChecked(true);
        }
        // RESULT_OK is returned to the caller however the screen is closed.
        setResult(RESULT_OK);
    }


    //METHOD TO REQUEST PERMISSION
    private void requestCameraPermission() {
        // On API 23 and above without the permission, the request goes through Utils and its
        // answer comes back in onRequestPermissionsResult. Otherwise the row is disabled and the
        // box checked; checking a box that is already checked fires no listener, so this does not
        // loop.
        int sdkVersion = Build.VERSION.SDK_INT;
        int hassCameraPermission = ContextCompat.checkSelfPermission(SettingActivity.this,
                Manifest.permission.CAMERA);
        if (sdkVersion >= Build.VERSION_CODES.M && hassCameraPermission != PackageManager.PERMISSION_GRANTED) {
            Utils.RequestCameraPermission(this);
        }else{
            layoutCamera.setEnabled(false);
            chkCamera.setChecked(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request code is handled. An empty grantResults, which happens when a
        // request is interrupted, counts as a denial, and the Cancel button in Utils calls this
        // method directly with PERMISSION_DENIED.
        switch (requestCode) {
            case Utils.MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    layoutCamera.setEnabled(false);
                    findViewById(R.id.txt_camera_title).setEnabled(false);
                    findViewById(R.id.txt_camera_text).setEnabled(false);
                    findViewById(R.id.chk_camera).setEnabled(false);
                    // Once the permission is granted, the FlashLightService is started.
                    startService(new Intent(this,FlashLightService.class));
                } else {
                    // permission denied, uncheck the camera option
                    layoutCamera.setEnabled(true);
                    // Unchecking does not re-enter requestCameraPermission, because the box
                    // listener only reacts to checking.
                    chkCamera.setChecked(false);
                }
                return;
            }
        }
    }

    /**
     * Despite the name, this acts rather than just reporting. On API 23 and above without overlay
     * permission, it opens this app's overlay settings page using a package URI, and the answer
     * arrives in onActivityResult. Otherwise the header grant is stored as true at once.
     */
    public void isDrawOverlayPermissionEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(myIntent, REQUEST_CODE);
        } else {
            globV.setHeaderGranted(SettingActivity.this,true);
        }
    }

    /**
     * The overlay request is launched only on API 23 and above, which matches the annotation.
     * resultCode is ignored and the permission is read again directly; a denial unchecks the box
     * and clears the stored grant.
     */
    @TargetApi(Build.VERSION_CODES.M) //only for permission
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Check whether the overlay permission was granted
            if (Settings.canDrawOverlays(this)) {
                globV.setHeaderGranted(SettingActivity.this, true);
            } else {
                chkHeader.setChecked(false);
                globV.setHeaderGranted(SettingActivity.this, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy, and onResume and onPause keep it in
        // step with the activity's visibility.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }
}
