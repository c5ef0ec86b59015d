/*
 * Builds the query string of platform, OS release, model and locale that is appended to a server
 * address.
 */
package com.nq.sdk.common.request;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 请求地址上附带的终端参数 (query 串, 接在以 '?' 结尾的服务器地址后).
 */
public final class RequestParams {
	private RequestParams() {
	}

	public static String build() {
		try {
			// UTF-8 support is required on every Java platform, so the exception is not expected.
			// The locale, such as en_US, is added without encoding.
			return "platform=android&os_ver=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")
					+ "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8")
					+ "&lang=" + Locale.getDefault().toString();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
