package com.nq.sdk.event;

import android.content.Context;
import android.content.Intent;

import com.nq.sdk.scan.log.UrlLogBean;
import com.nq.sdk.scan.model.ScanResult;
import com.nq.sdk.scan.model.ScanType;

import java.util.ArrayList;

/**
 * Delivers the SDK's events to the app as broadcasts to its own package:
 * action {@link #ACTION} "com.nq.sdk.action.EVENT", extra "event" = EventType name (String), and
 * <ul>
 * <li>REALTIME_PROTECTION_RUNNING, SAFE_BROWSING_RUNNING, REGULAR_SCAN_START, REGULAR_SCAN_CANCEL,
 * SILENT_SCAN_START: no other extra</li>
 * <li>SCAN_RESULT: "scanType" (ScanType name), "results" (Serializable ArrayList of ScanResult)</li>
 * <li>THREAT_FOUND: "result" (Serializable ScanResult)</li>
 * <li>PACKAGE_SCAN_START, PACKAGE_NOT_FOUND: "packageName"</li>
 * <li>MALICIOUS_URL: "url", "detail" (may be null), "time" (long)</li>
 * </ul>
 */
public final class EventDispatcher {
	public static final String ACTION = "com.nq.sdk.action.EVENT";

	private EventDispatcher() {
	}

	private static Intent event(Context context, EventType type) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("event", type.name());
		return intent;
	}

	public static void dispatch(Context context, EventType type) {
		context.sendBroadcast(event(context, type));
	}

	public static void sendEvent(Context context, EventType type) {
		dispatch(context, type);
	}

	public static void notifyState(Context context, EventType type) {
		dispatch(context, type);
	}

	/** started: a package scan starts; otherwise no threat was found for the package. */
	public static void dispatch(Context context, boolean started, String packageName) {
		Intent intent = event(context, started ? EventType.PACKAGE_SCAN_START : EventType.PACKAGE_NOT_FOUND);
		intent.putExtra("packageName", packageName);
		context.sendBroadcast(intent);
	}

	public static void dispatch(Context context, ScanResult result) {
		Intent intent = event(context, EventType.THREAT_FOUND);
		intent.putExtra("result", result);
		context.sendBroadcast(intent);
	}

	public static void dispatch(Context context, ScanType scanType, ArrayList results) {
		Intent intent = event(context, EventType.SCAN_RESULT);
		intent.putExtra("scanType", scanType.name());
		intent.putExtra("results", results);
		context.sendBroadcast(intent);
	}

	public static void notifyScanResult(Context context, ScanType scanType, ArrayList results) {
		dispatch(context, scanType, results);
	}

	public static void notifyMaliciousUrl(Context context, UrlLogBean log) {
		Intent intent = event(context, EventType.MALICIOUS_URL);
		intent.putExtra("url", log.getUrl());
		intent.putExtra("detail", log.detail);
		intent.putExtra("time", log.time);
		context.sendBroadcast(intent);
	}
}
