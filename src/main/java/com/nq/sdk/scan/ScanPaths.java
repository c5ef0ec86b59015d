package com.nq.sdk.scan;

import android.os.Environment;

/**
 * Folders where new files arrive (downloads, Bluetooth), watched by real-time protection.
 */
public final class ScanPaths {
	private static final String SD = Environment.getExternalStorageDirectory().getPath();

	public static String firstDir = SD + "/Download";
	public static String secondDir = SD + "/download";
	public static String thirdDir = SD + "/bluetooth";
	public static String fourthDir = SD + "/Bluetooth";
	public static String fifthDir = SD + "/downloads/bluetooth";

	private ScanPaths() {
	}
}
