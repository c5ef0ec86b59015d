package com.nq.sdk.scan.local;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nq.sdk.scan.impl.SWIManager;
import com.nq.sdk.scan.impl.ScanManager;

/**
 * Local step of a package scan: checks the package's apk with the virus database, then
 * SWIManager.scanPackage sends the start event and the result or "not found".
 */
public final class LocalScanner {
	private LocalScanner() {
	}

	public static void scanPackage(Context context, String packageName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			ScanManager.getInstance(context).scan(null, info.sourceDir, packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SWIManager.scanPackage(context, packageName);
	}
}
