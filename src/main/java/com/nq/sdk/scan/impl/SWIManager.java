/*
 * Sets up real-time protection. register listens for package add, replace, remove and change
 * broadcasts and starts a FileWatcher on each of six download and Bluetooth folders; unregister
 * undoes both. The receiver forwards package events to MainService as commands. scanPackage
 * reports an install event, then dispatches either a stored result for the package or a not-found
 * event. scanPackageAsync runs the fuller local-plus-cloud scan on its own thread. appContext is
 * static and set by the constructor, so other classes can reach it only once an instance exists.
 */
package com.nq.sdk.scan.impl;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nq.sdk.AppLog;
import com.nq.sdk.common.config.AlarmScheduler;
import com.nq.sdk.common.report.EventReporter;
import com.nq.sdk.event.EventDispatcher;
import com.nq.sdk.scan.ScanPaths;
import com.nq.sdk.scan.model.ScanResult;
import com.nq.sdk.service.MainService;

import java.io.File;

public final class SWIManager {
	private ContextWrapper			context;
	/**
	 * Read by PackageScanThread and scanPackage; each new SWIManager overwrites it.
	 */
	static Context					appContext;
	private String[]				watchPaths;
	private SWIReceiver				receiver;
	/**
	 * Indexed in step with watchPaths, so watchPaths may hold at most six entries.
	 */
	private FileWatcher[]			observers		= new FileWatcher[6];
	private static ScanResult	scanResult;

	public SWIManager(ContextWrapper context, Context appContext) {
		this.context = context;
		SWIManager.appContext = appContext;
	}

	public void register() {
		receiver = new SWIReceiver();

		IntentFilter pkgAddFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		pkgAddFilter.addDataScheme("package");
		pkgAddFilter.setPriority(Integer.MAX_VALUE);

		IntentFilter pkgReplaceFilter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
		pkgReplaceFilter.addDataScheme("package");
		pkgReplaceFilter.setPriority(Integer.MAX_VALUE);

		IntentFilter pkgRemoveFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		pkgRemoveFilter.addDataScheme("package");
		pkgRemoveFilter.setPriority(Integer.MAX_VALUE);

		IntentFilter pkgChangeFilter = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
		pkgChangeFilter.addDataScheme("package");
		pkgChangeFilter.setPriority(Integer.MAX_VALUE);
		// One receiver object is registered under all four filters, so the single
		// unregisterReceiver call in unregister removes every registration.
		context.registerReceiver(receiver, pkgAddFilter);
		context.registerReceiver(receiver, pkgReplaceFilter);
		context.registerReceiver(receiver, pkgRemoveFilter);
		context.registerReceiver(receiver, pkgChangeFilter);
		// watch these directories for new files
		watchPaths = new String[] { ScanPaths.downloadDir, ScanPaths.downloadDirLowercase, ScanPaths.bluetoothDirLowercase, "/mnt/emmc/downloads/bluetooth", ScanPaths.bluetoothDir, ScanPaths.downloadsBluetoothDir };

		for (int i = 0; i < watchPaths.length; i++) {
			observers[i] = new FileWatcher(watchPaths[i], appContext);
			observers[i].startWatching();
		}
	}

	public void unregister() {
		try {
			// Meant to run after register, which sets receiver, watchPaths and observers.
			context.unregisterReceiver(receiver);

			for (int i = 0; i < watchPaths.length; i++) {
				observers[i].stopWatching();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void scanPackage(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;

		try {
			appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// installed becomes true only when the package manager still knows the package; a
		// NameNotFoundException leaves appInfo null, and 0 is reported.
		boolean installed = false;

		if (appInfo != null) {
			appInfo.loadLabel(pm).toString();
			installed = true;
		}

		EventReporter.report(2, installed ? 1 : 0, "", context.getFilesDir().getPath());
		// The true form is dispatched before the lookup; the false form follows below only when no
		// stored result is used.
		EventDispatcher.dispatch(context, true, packageName);

		ScanManager manager = ScanManager.getInstance(appContext);

		// A stored result is looked up only while no scan runs. It is also kept in the static
		// scanResult; during a scan, or with no result, the false form goes out instead.
		if (!manager.isScanning() && null != (scanResult = manager.findResult(packageName))) {
			EventDispatcher.dispatch(context, scanResult);
		} else {
			EventDispatcher.dispatch(context, false, packageName);
		}
	}

	public static void scanPackageAsync(Context context, String packageName) {
		Thread thread = new PackageScanThread(packageName, context);
		thread.start();
	}

	public static class SWIReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Package broadcasts carry a package URI whose scheme-specific part is the package
			// name.
			String pkg = intent.getData().getSchemeSpecificPart();
			if (pkg == null || pkg.length() == 0) {
				return;
			}
			if (pkg.equalsIgnoreCase(context.getPackageName())) {
				// itself
				return;
			}

			Intent serviceIntent = new Intent();
			serviceIntent.setClass(context, MainService.class);
			serviceIntent.putExtra("packageName", pkg);

			AppLog.log("SWIManager", "install app packageName : " + pkg);

			// Service commands: 16 for added, 17 for changed or replaced, 19 for removed. Removal
			// also deletes the file in filesDir named after the package; the removal half of an
			// update, marked as replacing, is neither.
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// 安装软件
				serviceIntent.putExtra("command", 16);
				context.startService(serviceIntent);
			} else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
				// 升级软件
				serviceIntent.putExtra("command", 17);
				context.startService(serviceIntent);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// 卸载软件
				new File(context.getFilesDir().getAbsolutePath()+"/"+pkg).delete();

				serviceIntent.putExtra("command", 19);
				context.startService(serviceIntent);
			}
		}

		public static void scheduleNextScan(Context context) {
			// Only when no ScanWorker is running is the next scan scheduled: an alarm half an hour
			// from now starts MainService with command 25.
			if (0 == ScanWorker.getRunningCount()) {
				Intent scanScheduleIntent = MainService.buildIntent(context, 25);
				AlarmScheduler.schedule(context, scanScheduleIntent, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR);
			}
		}
	}
}
