/*
 * Builds the parent watcher's list of subwatchers on a background thread. A depth-first pass over
 * a stack of directories creates one SubdirectoryWatcher per directory, the root included, and
 * then all of them are started together. Any exception ends the task silently.
 */
package com.nq.sdk.scan.impl;

import java.io.File;
import java.util.Iterator;
import java.util.Stack;

final class WatchStartTask implements Runnable {

	final FileWatcher	watcher;
	private final Stack	pendingDirs;

	WatchStartTask(FileWatcher watcher, Stack pendingDirs) {
		super();
		this.watcher = watcher;
		this.pendingDirs = pendingDirs;
	}

	@Override
	public void run() {
		try {
			while (!pendingDirs.isEmpty()) {
				String path = (String) pendingDirs.pop();
				if (path != null) {
					watcher.subWatchers.add(new SubdirectoryWatcher(watcher, path, watcher.eventMask));
					File f = new File(path);
					File[] subFiles = f.listFiles();
					// only directories are pushed, plain files are skipped
					if (subFiles != null) {
						for (int i = 0; i < subFiles.length; i++) {
							File file = subFiles[i];
							if (null != file && file.isDirectory()) {
								if (!file.getName().equals(".") && !file.getName().equals("..")) {
									String subDir = file.getPath();
									if (subDir != null) {
										pendingDirs.push(subDir);
									}
								}
							}
						}
					}
				}
			}

			// Starting waits until every directory has been listed, so watching begins only once
			// the full list exists.
			for (Iterator i = watcher.subWatchers.iterator(); i.hasNext();) {
				SubdirectoryWatcher subWatcher = (SubdirectoryWatcher) i.next();
				if (subWatcher != null) {
					subWatcher.startWatching();
				}
			}
		} catch (Exception e) {

		}
	}
}
