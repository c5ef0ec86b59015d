/*
 * Writes SDK messages to the Android log at debug level under the caller's tag.
 */
package com.meltera.ssosublibrary.log;

import android.util.Log;

/**
 * SDK 日志输出
 */
public class StatLog {

	public static void printLog(String tag, String msg) {
		Log.d(tag, msg);
	}
}
