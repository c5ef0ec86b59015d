/*
 * Both letter cases are listed because case-sensitive storage treats Download and download as
 * different folders.
 */
package com.nq.sdk.scan;

import android.os.Environment;

/**
 * Folders where new files arrive (downloads, Bluetooth), watched by real-time protection.
 */
public final class ScanPaths {
	/**
	 * Read once at class load, so the fields keep the storage root seen at that moment.
	 */
	private static final String SD = Environment.getExternalStorageDirectory().getPath();

	public static String downloadDir = SD + "/Download";
	public static String downloadDirLowercase = SD + "/download";
	public static String bluetoothDirLowercase = SD + "/bluetooth";
	public static String bluetoothDir = SD + "/Bluetooth";
	public static String downloadsBluetoothDir = SD + "/downloads/bluetooth";

	private ScanPaths() {
	}
}
