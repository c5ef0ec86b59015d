package com.obvivex.seccom;

import android.util.Log;

/**
 * 安全SDK日志: debug 只在调试时输出.
 */
public class SdkLog {
    public static boolean debuggable = true;

    public static void debug(String tag, String msg) {
        if (debuggable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
