/*
 * Shows an icon in a floating overlay window above other apps, which the user can drag around the
 * screen or tap. onCreate builds the window parameters and attaches a touch listener. The listener
 * first offers each event to a gesture detector, and otherwise moves the window by the finger's
 * travel. onCreate then adds the view near the top-left corner. A confirmed single tap broadcasts
 * the flash action with an isWidgetCall extra, which FlashLightService's registered receiver
 * handles. onDestroy removes the overlay.
 */
package com.norvetra.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvetra.R;

public class FlashHeadService extends Service {
    private WindowManager windowManager;
    private ImageView flashHead;
    /**
     * Shared between onCreate and the touch listener; the listener changes x and y in place and
     * re-applies this same object on each drag step.
     */
    private WindowManager.LayoutParams params;
    private GestureDetector gestureDetector;
    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // WRAP_CONTENT sizes the window to the icon. FLAG_NOT_FOCUSABLE leaves key input with the
        // app underneath and lets touches outside the icon reach the windows behind it.
        // TRANSLUCENT keeps the icon's transparent pixels see-through.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                // From Android O, apps that target it may add overlays only as TYPE_APPLICATION_OVERLAY.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        flashHead = new ImageView(this);
        flashHead.setImageResource(R.drawable.icon_header);
        gestureDetector = new GestureDetector(this, new SingleTapConfirm());
        flashHead.setOnTouchListener(new View.OnTouchListener() {
            // Window and finger positions captured at ACTION_DOWN; each move is measured from
            // these, not from the previous move, so int truncation never accumulates.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    // A confirmed single tap is handled by the gesture detector
                    return true;
                }
                // to control the movement of head service
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: params at (0, 100), a press at raw (50, 300) and a move to (80,
                        // 340.7) give x = 30 and y = 140 after the cast truncates.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(flashHead, params);
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are consumed too and leave the window
                // where it is.
                return true;
            }
        });
        //Specify the flashHead position
        params.gravity = Gravity.TOP | Gravity.LEFT;

        //Initially view will be added to top-left corner
        params.x = 0;
        // The TOP|LEFT gravity set above makes x and y offsets from the top-left corner, the frame
        // the drag math assumes; all of these must be set before addView.
        params.y = 100;
        //Add the view to the window
        windowManager.addView(flashHead, params);
    }

    /**
     * Runs only once the detector has ruled out a double tap, so drags and double taps do not send
     * the broadcast.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // FlashLightService registers its receiver for this same action; with strobe enabled,
            // the isWidgetCall extra makes that receiver save the new on/off flag.
            Intent intent = new Intent("com.droidworldsol.flash.broadcast.receiver");
            intent.putExtra("isWidgetCall", true);
            sendBroadcast(intent);
            return true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed, which reruns
        // onCreate and re-adds the overlay.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (flashHead != null) windowManager.removeView(flashHead);
    }
}
