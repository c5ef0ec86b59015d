package com.nq.sdk.scan.callback;

import com.nq.sdk.scan.model.ScanError;
import com.nq.sdk.scan.model.ScanResult;

import java.util.ArrayList;

/**
 * ScanWorker's callbacks, run on the handler given with the callback. For each checked item both
 * onFileScanned and onScanProgress are called; a listener overrides the ones it needs.
 */
public interface ScanCallback {
	void onScanStart();

	/** destroy() stopped the scan; onScanFinished(CANCEL, ..) follows */
	void onScanStop();

	/** items: the threats found (ScanResult) */
	void onScanFinished(ScanError error, ArrayList items);

	/** threatType 2 = threat (item set), 0 = clean (item null) */
	default void onFileScanned(int index, int threatType, String fileName, String filePath, ScanResult item) {
	}

	/** state 2: the item at path is checked, percent of all items done; state 3: cloud step started */
	default void onScanProgress(int percent, int state, String path, String virusName, ScanResult item) {
	}

	/** every state the cloud step ends in; onScanFinished follows */
	default void onScanStateChanged(ScanError state) {
	}

	/** the states other than COMPLETE */
	default void onScanError(ScanError error) {
	}
}
