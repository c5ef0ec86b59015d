/*
 * Scans one package on its own thread: first a local scan through LocalScanner, then a cloud scan
 * through AppCloudScanner. Exceptions from the cloud step are ignored. The local scan reads
 * SWIManager.appContext, so an SWIManager must have been constructed first.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;

import com.nq.sdk.scan.cloud.AppCloudScanner;
import com.nq.sdk.scan.cloud.CloudScanner;
import com.nq.sdk.scan.local.LocalScanner;

final class PackageScanThread extends Thread {
	private final String	packageName;
	private final Context context;
	PackageScanThread(String packageName, Context context) {
		super();
		this.packageName = packageName;
		this.context = context;
	}

	@Override
	public void run() {
		// local scan first
		LocalScanner.scanPackage(SWIManager.appContext, packageName);

		try {
			// then the cloud scan
			AppCloudScanner cloudScanner = new AppCloudScanner(context);
			cloudScanner.setPackageName(packageName);
			cloudScanner.scan();
			CloudScanner.isDeviceRooted();
		}
		catch (Exception exception) {

		}

	}
}
