/*
 * Static helpers that pass a tag and message to android.util.Log at debug, info and warn level;
 * String.valueOf turns a null message into the text null.
 */
package com.obvivex.seccom;

import android.util.Log;

/**
 * 安全SDK日志.
 */
public class SdkLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
