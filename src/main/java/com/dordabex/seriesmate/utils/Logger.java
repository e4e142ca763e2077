/*
 * Wraps android.util.Log so callers pass only a tag and a message. d and debug write at debug
 * level, e and error at error level, and log writes at verbose level. The long names just call the
 * short ones.
 */
package com.dordabex.seriesmate.utils;

import android.util.Log;

/**
 * Log helpers. A null message is logged as "null".
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void log(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }
}
