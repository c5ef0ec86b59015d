/*
 * A process-wide singleton that owns at most one ScanWorker and routes scan, lookup and prepare
 * calls to it, creating the worker when needed. startScan replaces any current worker with a fresh
 * one and runs its setup steps in order under a lock. release destroys the worker. isScanning
 * combines having a worker with ScanWorker's global running count.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.os.Handler;

import com.nq.sdk.scan.callback.ScanCallback;
import com.nq.sdk.scan.callback.ScanTask;
import com.nq.sdk.scan.model.ScanResult;
import com.nq.sdk.scan.model.ScanType;

/**
 * scan manager
 */
public final class ScanManager {

	/**
	 * Created by the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static ScanManager instance = null;
	private final Object	lock	= new Object();
	private Context			context	= null;
	private ScanWorker		engine	= null;

	private ScanManager(Context context) {
		this.context = context;
	}

	public final int scan(ScanTask task, String apkPath, String packageName) {
		if (null == engine) {
			engine = new ScanWorker(context);
		}

		return engine.scan(task, apkPath, packageName);
	}

	public final ScanResult findResult(String packageName) {
		if (null == engine) {
			engine = new ScanWorker(context);
		}

		return engine.findResult(packageName);
	}

	/**
	 * do full scan
	 *
	 * @param callback
	 *            the callback
	 */
	public void scanFull(Handler handler, ScanCallback callback) {
		startScan(ScanType.SCAN_FULL, handler, callback);
	}

	/**
	 * Loads the virus database (installing a pending update) before a scan is started.
	 */
	public void prepare() {
		if (null == engine) {
			engine = new ScanWorker(context);
		}

		engine.prepare();
	}

	protected void startScan(ScanType scanType, Handler handler, ScanCallback callback) {
		synchronized (lock) {
			// Any current worker is destroyed first, so only one worker is held at a time.
			release();

			engine = new ScanWorker(context);
			engine.setCallback(callback, handler);			
			engine.reset();
			engine.prepare();
			engine.setScanType(scanType);

			try {
				// A failure while starting is printed and swallowed, and the new worker stays as
				// engine.
				engine.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static ScanManager getInstance(Context context) {
		if (null == instance) {
			instance = new ScanManager(context);
		}

		return instance;
	}

	/**
	 * get running state
	 *
	 * @return true is running, vice versa
	 */
	public boolean isScanning() {
		// True only while this manager holds a worker and the static count is above zero; after
		// release it reports false even if workers are running elsewhere.
		if (engine != null && ScanWorker.getRunningCount() > 0) {
			return true;
		}

		return false;
	}


	public ScanResult getResultByPath(String filePath) {
		if (null == engine) {
			engine = new ScanWorker(context);
		}

		return engine.getResultByPath(filePath);
	}

	/**
	 * release
	 */
	public void release() {
		
		if (engine != null) {
			engine.destroy();
			engine = null;
		}
	}
}
