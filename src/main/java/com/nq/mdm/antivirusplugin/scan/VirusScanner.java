/*
 * Drives one full scan through the SDK's ScanManager and handles its callbacks. start records the
 * start time and launches the scan, and progress calls become elapsed time and a percentage for
 * the screen. onScanFinished sorts the found items into deleted files and stored threats, records
 * scan figures, reports to the listener and sends the end broadcasts. The running flag ties cancel
 * to a scan that has started and not yet finished.
 */
package com.nq.mdm.antivirusplugin.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nq.mdm.antivirusplugin.db.AppDbHelper;
import com.nq.mdm.antivirusplugin.db.AppScanStore;
import com.nq.mdm.antivirusplugin.model.AppInfo;
import com.nq.mdm.antivirusplugin.scan.listener.ScanListener;
import com.nq.mdm.antivirusplugin.task.AppActionEvent;
import com.nq.mdm.antivirusplugin.util.EventPoster;
import com.nq.mdm.antivirusplugin.util.Logger;
import com.nq.mdm.antivirusplugin.util.PermissionChecker;
import com.nq.mdm.antivirusplugin.util.PreferenceHelper;
import com.nq.sdk.scan.callback.ScanCallback;
import com.nq.sdk.scan.impl.ScanManager;
import com.nq.sdk.scan.model.ScanError;
import com.nq.sdk.scan.model.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A full scan through the scan SDK. Threats found are stored (infected files are deleted instead
 * when "isremove" is set); a scan that was not canceled records scan_date_new, app_no and
 * virus_no. The end is broadcast as "have_virus" / "clear_tip" (threats stored or not) and
 * "com.nq.mdm.scan.or.update.finish". The listener (none for a scheduled scan) gets the progress
 * and the result on the main thread.
 */
public final class VirusScanner implements ScanCallback {
	private static final String TAG = "VirusScanner";
	private final ScanListener listener;
	private final Context context;
	private boolean running;
	private long startTime;

	private VirusScanner(ScanListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	public static VirusScanner create(ScanListener listener, Context context) {
		// Holds the application context rather than the caller's own context.
		return new VirusScanner(listener, context.getApplicationContext());
	}

	/** from: who asked for the scan, e.g. "scan_hand". */
	public void start(String from) {
		Logger.info(TAG, "scan started by " + from);
		running = true;
		startTime = System.currentTimeMillis();
		// The SDK gets a handler on the main looper for its callbacks.
		ScanManager.getInstance(context).scanFull(new Handler(Looper.getMainLooper()), this);
	}

	public void cancel() {
		// Releases the engine only between start and onScanFinished; outside that window, cancel
		// does nothing.
		if (running) {
			ScanManager.getInstance(context).release();
		}
	}

	@Override
	public void onScanStart() {
	}

	@Override
	public void onScanStop() {
		Logger.info(TAG, "scan canceled");
	}

	@Override
	public void onScanProgress(int percent, int state, String path, String virusName, ScanResult item) {
		if (listener != null) {
			// Example: 125 seconds since start gives "02:05". Minutes are not capped, so 3700
			// seconds gives "61:40".
			long seconds = (System.currentTimeMillis() - startTime) / 1000;
			listener.showProgress(new String[] {String.format("%02d:%02d", seconds / 60, seconds % 60),
					String.valueOf(percent)});
		}
	}

	@Override
	public void onScanFinished(ScanError error, ArrayList items) {
		running = false;
		PreferenceHelper prefs = PreferenceHelper.getInstance(context);
		boolean remove = prefs.getBoolean("isremove");
		List threats = new ArrayList();
		int deleted = 0;
		for (Object o : items) {
			ScanResult result = (ScanResult) o;
			AppInfo info = AppScanStore.toAppInfo(result);
			// Only file threats are deleted. Apps, and files whose deletion fails, are stored and
			// listed instead.
			if (remove && info.getType() == AppInfo.TYPE_FILE && PermissionChecker.deleteFile(info.getPath())) {
				deleted++;
				EventPoster.post(new AppActionEvent(context, "1", info));
			} else {
				AppScanStore.save(context, info);
				threats.add(info);
			}
		}
		// Only a completed scan updates the figures; virus_no counts every item found, deleted
		// files included.
		if (error == ScanError.COMPLETE) {
			prefs.putLong("scan_date_new", System.currentTimeMillis());
			prefs.putString("app_no", String.valueOf(context.getPackageManager().getInstalledPackages(0).size()));
			prefs.putString("virus_no", String.valueOf(items.size()));
		}
		if (listener != null) {
			// The three cloud and server errors get the network message instead of a result.
			if (error == ScanError.ERR_CLOUD_NO_NETWORK || error == ScanError.ERR_ACCESS_SERVER
					|| error == ScanError.ERR_CLOUD_FAILURE) {
				listener.onNetError();
			} else {
				listener.showScanResult(threats, deleted);
			}
		}
		String pkg = context.getPackageName();
		// The count covers every stored row, threats from earlier scans included, so have_virus
		// can follow a scan that found nothing new. setPackage keeps both broadcasts inside this
		// app.
		context.sendBroadcast(new Intent(new AppDbHelper(context).count() > 0 ? "have_virus" : "clear_tip").setPackage(pkg));
		context.sendBroadcast(new Intent("com.nq.mdm.scan.or.update.finish").setPackage(pkg));
	}
}
