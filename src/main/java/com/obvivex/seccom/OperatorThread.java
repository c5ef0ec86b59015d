/*
 * Runs posted tasks one after another on a single background HandlerThread. The thread is created
 * on the first post and never stopped here. postDelayed is synchronized, so concurrent first posts
 * still create only one thread.
 */
package com.obvivex.seccom;

import android.os.Handler;
import android.os.HandlerThread;

public class OperatorThread {
    private static volatile Handler handler;
    private static HandlerThread thread;
    private static boolean started = false;

    private static void startThread() {
        thread = new HandlerThread("operator_thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static void post(Runnable runnable) {
        postDelayed(runnable, 0L);
    }

    private static synchronized void postDelayed(Runnable runnable, long delayed) {
        if (!started) {
            started = true;
            startThread();
        }

        handler.postDelayed(runnable, delayed);
    }
}
