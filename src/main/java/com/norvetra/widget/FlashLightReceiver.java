/*
 * Widget click target: ignores the incoming action and extras and calls the application's
 * turnOnFlashLight with state 0 and strobe false.
 */
package com.norvetra.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvetra.MyApplication;

public class FlashLightReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication myApplication = (MyApplication) context.getApplicationContext();
        myApplication.turnOnFlashLight(0, false);
    }
}
