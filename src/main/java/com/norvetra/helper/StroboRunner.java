/*
 * Drives a strobe by sending fresh Messages to each registered Handler: what = 1 for on, a sleep
 * of freq milliseconds, then what = 0 for off and another sleep. One cycle therefore lasts 2 ×
 * freq ms, so freq 100 gives 200 ms. Any throwable, such as the InterruptedException that sleep
 * throws when the thread is interrupted, ends the loop silently.
 */
package com.norvetra.helper;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class StroboRunner implements Runnable {

    public int freq;

    private ArrayList<Handler> mHanlderList = new ArrayList<Handler>();

    public void addHandler(Handler msgHandler) {
        // Duplicates are skipped, so each handler gets one message per phase.
        if (!mHanlderList.contains(msgHandler)) {
            mHanlderList.add(msgHandler);
        }
    }

    public void removeHandler(Handler msgHandler) {
        if (mHanlderList!=null)
            mHanlderList.remove(msgHandler);
    }

    public void run() {

        Message msg;

        try {

            // Alternately signal on (1) and off (0) to all handlers until interrupted
            while (true) {
                for (Handler msgHandler : mHanlderList) {
                    msg = new Message();
                    msg.what = 1;
                    msgHandler.sendMessage(msg);
                }
                Thread.sleep(freq);
                for (Handler msgHandler : mHanlderList) {
                    msg = new Message();
                    msg.what = 0;
                    msgHandler.sendMessage(msg);
                }
                Thread.sleep(freq);
            }
        } catch (Throwable t) {

        }

    }
}
