package com.meltera.ssosublibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

public class Util {

	/**
	 * Facet id of the app: "android:apk-key-hash:" + base64 of the SHA-1 of its signing
	 * certificate. Returns null if the package or its signature cannot be read.
	 */
	public static String getFacetID(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			byte[] hash = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
			return "android:apk-key-hash:" + Base64.encodeToString(hash,
					Base64.DEFAULT | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			return null;
		}
	}
}
