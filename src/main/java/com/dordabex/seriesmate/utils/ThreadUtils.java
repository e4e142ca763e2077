/*
 * Runs a Runnable on the Android main looper, either at once or after a delay in milliseconds, or
 * once on a background Timer thread after a delay.
 */
package com.dordabex.seriesmate.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public class ThreadUtils {

    public static void runOnMainThread(final Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    public static void runOnMainThreadDelayed(final Runnable runnable,
                                              final int delay) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(runnable, delay);
    }

    public static void runOnTimer(final Runnable runnable, final int delay) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runnable.run();
                // Each call creates its own Timer, so cancelling after the single run ends that
                // timer's thread.
                timer.cancel();
            }
        }, delay);
    }

}
