/*
 * Runs on the watcher's handler after the delay that follows a path's first CLOSE_WRITE, and
 * starts the scan thread for that path.
 */
package com.nq.sdk.scan.impl;

final class NewFileScanTask implements Runnable {
	final FileWatcher watcher;
	private final String filePath;

	NewFileScanTask(FileWatcher watcher, String filePath) {
		this.watcher = watcher;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		watcher.scanNewFile(filePath);
	}
}
