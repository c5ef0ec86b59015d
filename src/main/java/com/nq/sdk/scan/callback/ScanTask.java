package com.nq.sdk.scan.callback;

/**
 * Receives the result code of a single scan or a database upgrade.
 */
public interface ScanTask {
	void setResult(int result);
}
