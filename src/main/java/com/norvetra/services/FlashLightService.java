/*
 * Owns the Lantern that drives the torch and strobe, and reacts to the app's flash broadcast. On
 * Android O and later, onCreate makes this a foreground service. It then registers the broadcast
 * receiver and hands the application an OnFlashStatusReceiver that reports the lantern's state.
 * The receiver chooses a state, calls turnOnFlashLight, saves the on/off flag and refreshes both
 * widget providers. getLantern creates the Lantern lazily, and clearLantern drops it after each
 * full switch-off, so the next call builds a fresh one.
 */
package com.norvetra.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.norvetra.MyApplication;
import com.norvetra.R;
import com.norvetra.helper.CONSTANTS;
import com.norvetra.lantern.Lantern;
import com.norvetra.listener.OnFlashStatusReceiver;
import com.norvetra.widget.FlashlightAppWidgetProvider;
import com.norvetra.widget.FlashlightAppWidgetProviderSmall;

import java.util.concurrent.TimeUnit;

public class FlashLightService extends Service {
    private MyApplication globV;
    /**
     * Null before first use and after each switch-off; onDestroy and the non-strobe receiver
     * branch treat null as nothing lit.
     */
    private Lantern lantern;
    private BroadcastReceiver mFlashStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // if isStrobeEnable update the UI
            if (MyApplication.isStrobeEnable(context)) {
                // STOP turns off, UPDATE pulses with strobe, START pulses without; without the
                // extra, the saved flash state picks STOP or START.
                int state;
                // Example: with the saved flag on and no status extra, the state is STOP, which
                // releases the lantern; only an isWidgetCall broadcast also writes the flag, and
                // other senders leave it unchanged.
                if (intent.hasExtra("status")) {
                    state = intent.getExtras().getInt("status");
                } else {
                    state = MyApplication.isFlashOn(context) ? CONSTANTS.STROBE.STOP : CONSTANTS.STROBE.START;
                }
                switch (state) {
                    case CONSTANTS.STROBE.STOP:
                        turnOnFlashLight(-1, false);
                        if (intent.hasExtra("isWidgetCall")) {
                            MyApplication.setFlashOn(context, false);
                        }
                        FlashlightAppWidgetProvider.pushWidgetUpdate(FlashLightService.this);
                        FlashlightAppWidgetProviderSmall.pushWidgetUpdate(FlashLightService.this);
                        break;
                    case CONSTANTS.STROBE.UPDATE:
                        // UPDATE restarts pulsing with the current strobe value and strobe true;
                        // it neither saves the flag nor refreshes the widgets.
                        turnOnFlashLight(MyApplication.getStrobeValue(FlashLightService.this), true);
                        break;
                    case CONSTANTS.STROBE.START:
                        turnOnFlashLight(MyApplication.getStrobeValue(FlashLightService.this), false);
                        if (intent.hasExtra("isWidgetCall")) {
                            MyApplication.setFlashOn(context, true);
                        }
                        FlashlightAppWidgetProvider.pushWidgetUpdate(FlashLightService.this);
                        FlashlightAppWidgetProviderSmall.pushWidgetUpdate(FlashLightService.this);
                        break;
                }
            } else {
                // Without strobe, every broadcast toggles the torch. Toggling off runs -1, which
                // clears lantern, so the saved flag becomes false; toggling on saves whatever
                // lantern reports.
                turnOnFlashLight(0, false);
                MyApplication.setFlashOn(context, lantern != null && lantern.isFlashLightOn());
                FlashlightAppWidgetProvider.pushWidgetUpdate(context);
                FlashlightAppWidgetProviderSmall.pushWidgetUpdate(context);

            }
        }
    };
    /**
     * Given to the application in onCreate; it reads the lantern field at call time.
     */
    private OnFlashStatusReceiver onFlashStatusReceiver = new OnFlashStatusReceiver() {
        @Override
        public Boolean isFlashOn() {
            return lantern.isFlashLightOn();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // On O and later the foreground notification needs a channel, so the channel is created
        // before the notification is built; earlier versions skip the foreground step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "forground_channel";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setName(getString(R.string.app_name));
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            startForeground(1337, notification);
        }

        globV = (MyApplication) getApplicationContext();

        //  Register broadcast receiver
        IntentFilter filter = new IntentFilter("com.droidworldsol.flash.broadcast.receiver");
        // Registered for the whole life of the service and unregistered in onDestroy.
        this.registerReceiver(mFlashStatusReceiver, filter);
        globV.setFlashStatusReceiver(onFlashStatusReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFlashStatusReceiver);
        // Turns the torch or strobe off and releases the camera.
        if (lantern != null) {
            // The null check avoids building and initializing a Lantern only to shut it down.
            turnOnFlashLight(-1, false);
        }
    }

    /*
     * State - -1 : Off , 0 : toggle torch , any other value : pulse with that delay in milliseconds
     * */
    @SuppressLint("MissingPermission")
    private void turnOnFlashLight(int state, boolean strobe) {
        // Makes lantern non-null for every branch below; the -1 branch then discards it.
        getLantern();
        switch (state) {
            /* turn flash light off and release the lantern */
            case -1:
                // cleanup runs before clearLantern drops the reference; the next call builds and
                // initializes a new Lantern.
                lantern.alwaysOnDisplay(false)
                        .fullBrightDisplay(false)
                        .autoBright(false)
                        .enableTorchMode(false)
                        .pulse(false, strobe)
                        .cleanup();
                clearLantern();
                break;
            /* toggle the torch */
            case 0:
                // Recursing with -1 turns the torch off, passing false rather than the caller's
                // strobe value.
                if (lantern.isFlashLightOn()) {
                    turnOnFlashLight(-1, false);
                } else {
                    lantern.alwaysOnDisplay(false)
                            .fullBrightDisplay(false)
                            .autoBright(false)
                            .enableTorchMode(true)
                            .pulse(false, strobe);
                }
                break;
            default:
                // Example: state 200 pulses with a 200 ms delay; the application's UI callback is
                // passed to the pulse.
                lantern.alwaysOnDisplay(false)
                        .fullBrightDisplay(false)
                        .autoBright(false)
                        .pulse(true, strobe)
                        .withDelay(state, TimeUnit.MILLISECONDS, globV.getOnFlashUpdateUI());
                break;
        }

    }

    /**
     * Creates and initializes the Lantern once, and returns that instance until clearLantern drops
     * it.
     */
    @SuppressLint("MissingPermission")
    public Lantern getLantern() {
        if (lantern == null) {
            lantern = new Lantern(FlashLightService.this);
            lantern.initTorch();
        }
        return lantern;
    }

    public void clearLantern() {
        lantern = null;
    }
}
