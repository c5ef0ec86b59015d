/*
 * SDK log wrappers; String.valueOf makes a null message print as "null".
 */
package com.nq.sdk;

import android.util.Log;

import com.nq.sdk.common.DebugConfig;

/**
 * SDK 日志工具: debug 只在调试时 (DebugConfig.isDebug) 输出, info 和 log 总是输出.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void debug(String tag, String msg) {
        // isDebug is a mutable static, so it is checked on every call and a change takes effect
        // immediately.
        if (DebugConfig.isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
