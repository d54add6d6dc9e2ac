/*
 * Turns flash requests into calls on the application object, handled one at a time on the
 * IntentService worker thread. The static helpers start this service with one of three actions.
 * onHandleIntent reads the action and the saved strobe setting, then picks the state and strobe
 * arguments for MyApplication.turnOnFlashLight. A null intent or an unknown action does nothing.
 */
package com.norvetra.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvetra.MyApplication;

public class FlashLightIntentService extends IntentService {

    private static final String ACTION_UPDATE_FLASH = "com.norvetra.services.action.update.flash.light";
    /**
     * Public because both widget providers put this action on their receiver intents.
     */
    public static final String ACTION_TURN_ON_FLASH = "com.norvetra.services.action.turn.on.flash.light";
    private static final String ACTION_TURN_OFF_FLASH = "com.norvetra.services.action.turn.off.flash.light";

    public FlashLightIntentService() {
        super("FlashLightIntentService");
    }


    /**
     * Each helper only queues an intent; the work happens later in onHandleIntent, in the order
     * the requests were started.
     */
    public static void updateFlashLight(Context context) {
        Intent intent = new Intent(context, FlashLightIntentService.class);
        intent.setAction(ACTION_UPDATE_FLASH);
        context.startService(intent);
    }
    public static void turnOnFlashLight(Context context) {
        Intent intent = new Intent(context, FlashLightIntentService.class);
        intent.setAction(ACTION_TURN_ON_FLASH);
        context.startService(intent);
    }
    public static void turnOffFlashLight(Context context) {
        Intent intent = new Intent(context, FlashLightIntentService.class);
        intent.setAction(ACTION_TURN_OFF_FLASH);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("IntentHanlder", "Success");
        if (intent != null) {
            // The cast works only when MyApplication is the app's Application class.
            MyApplication globv = (MyApplication) getApplicationContext();
            final String action = intent.getAction();
            if (ACTION_UPDATE_FLASH.equals(action)) {
                // Reapplies the saved strobe value with strobe true, whether or not strobe is
                // enabled.
                globv.turnOnFlashLight(MyApplication.getStrobeValue(this), true);
            } else if (ACTION_TURN_ON_FLASH.equals(action)) {
                Log.i("IntentHanlder", "Success");
                // With strobe enabled the saved strobe value is passed, otherwise 0; turn-off
                // below also sends 0 when strobe is disabled, so the two actions make the same
                // call in that case.
                if (MyApplication.isStrobeEnable(this)) {
                    globv.turnOnFlashLight(MyApplication.getStrobeValue(this), false);
                } else {
                    Log.i("IntentHanlder", "globv.turnOnFlashLight(0, false)");
                    globv.turnOnFlashLight(0, false);
                }
            } else if (ACTION_TURN_OFF_FLASH.equals(action)) {
                if (MyApplication.isStrobeEnable(this)) {
                    // -1 is sent only when strobe is enabled.
                    globv.turnOnFlashLight(-1, false);

                } else {
                    globv.turnOnFlashLight(0, false);
                }
            }
        }
    }
}
