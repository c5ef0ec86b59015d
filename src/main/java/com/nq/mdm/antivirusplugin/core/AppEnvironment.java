package com.nq.mdm.antivirusplugin.core;

import com.nq.mdm.antivirusplugin.app.MyApplication;
import com.nq.sdk.scan.impl.VirusDbManager;

/**
 * Readies the scan engine for the app: loads the virus database (installing a downloaded one
 * that is pending) in the background, once per process.
 */
public final class AppEnvironment implements Runnable {
	private static AppEnvironment instance;
	private boolean started;

	public static synchronized AppEnvironment getInstance() {
		if (instance == null) {
			instance = new AppEnvironment();
		}
		return instance;
	}

	public synchronized void init() {
		if (!started) {
			started = true;
			new Thread(this, "virus-db-load").start();
		}
	}

	@Override
	public void run() {
		VirusDbManager.getInstance(MyApplication.getAppContext()).updateIfNeeded();
	}
}
