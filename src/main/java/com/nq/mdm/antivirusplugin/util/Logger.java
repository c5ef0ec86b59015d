/*
 * Thin wrappers over android.util.Log at debug, info and verbose level; String.valueOf makes a
 * null message print as "null".
 */
package com.nq.mdm.antivirusplugin.util;

import android.util.Log;

public final class Logger
{
    private Logger()
    {
    }

    public static void debug(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg)
    {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg)
    {
        Log.v(tag, String.valueOf(msg));
    }
}
