package com.nq.mdm.antivirusplugin.scan.listener;

import java.util.List;

/**
 * Scan screen callbacks of VirusScanner, called on the main thread.
 */
public interface ScanListener {
	/** progress[0] the elapsed time text, progress[1] the percentage. */
	void showProgress(String[] progress);

	/** threats: AppInfo found and stored; delete: threats removed during the scan. */
	void showScanResult(List threats, int delete);

	void onNetError();
}
