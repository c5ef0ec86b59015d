/*
 * Runs the delayed scan that a repeated CLOSE_WRITE reposts for a path already pending in the
 * watcher.
 */
package com.nq.sdk.scan.impl;

final class RepeatFileScanTask implements Runnable{
	final FileWatcher watcher;
	private final String filePath;
	RepeatFileScanTask(FileWatcher watcher, String filePath){
		this.watcher = watcher;
		this.filePath = filePath;
	}
	
	@Override
	public void run() {
		watcher.scanNewFile(filePath);
	}
}
