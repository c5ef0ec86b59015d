package com.nq.sdk.event;

/**
 * The SDK's events; EventDispatcher sends the name as the "event" extra.
 */
public enum EventType {
	REALTIME_PROTECTION_RUNNING, SAFE_BROWSING_RUNNING,
	REGULAR_SCAN_START, REGULAR_SCAN_CANCEL, SILENT_SCAN_START,
	/** a scan's threat list (periodic or silent) */
	SCAN_RESULT,
	/** one threat found by real-time protection (package or new file) */
	THREAT_FOUND,
	PACKAGE_SCAN_START, PACKAGE_NOT_FOUND,
	MALICIOUS_URL
}
