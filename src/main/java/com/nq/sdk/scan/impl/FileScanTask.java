/*
 * Checks a newly written file after a two-second pause. If no full scan is running, it looks up
 * the file's result through ScanManager and, when one exists, reports it through EventReporter and
 * dispatches it. Any exception is swallowed, so a failed lookup ends silently.
 */
package com.nq.sdk.scan.impl;

import com.nq.sdk.common.report.EventReporter;
import com.nq.sdk.event.EventDispatcher;
import com.nq.sdk.scan.model.ScanResult;

final class FileScanTask implements Runnable {

	final FileWatcher	watcher;
	private final String filePath;
	
	FileScanTask(FileWatcher watcher, String filePath) {
		this.watcher = watcher;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		try{
			String[] splitResult = filePath.split("/");
			if (null != splitResult && null != splitResult[splitResult.length - 1]) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				ScanManager engine = ScanManager.getInstance(watcher.context);
				if (!engine.isScanning()) {
					ScanResult result = engine.getResultByPath(filePath);
					
					if (null != result) {
						EventReporter.report(110, "", result.name, "", watcher.context.getFilesDir().getPath());
						EventDispatcher.dispatch(watcher.context, result);
					}
				}
			}
		}catch(Exception e){
			
		}
		
	}
}
