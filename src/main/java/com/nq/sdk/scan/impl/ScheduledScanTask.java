/*
 * Runs on the scheduler's handler two seconds after startSilentScan. If no scan is running, it
 * clears other pending tasks under the token, starts a silent scan with the scheduler as callback,
 * and records the start time used for the duration.
 */
package com.nq.sdk.scan.impl;

import com.nq.sdk.scan.model.ScanType;

final class ScheduledScanTask implements Runnable{
	
	final ScanScheduler scanner;
	
	ScheduledScanTask(ScanScheduler scanner){
		this.scanner = scanner;
	}
	@Override
	public void run() {
		if (!scanner.scanManager.isScanning()) {
			if(scanner.scanThread!=null){
				try{
					scanner.scanThread.stop();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			if(scanner.handler!=null){
				scanner.handler.removeCallbacksAndMessages(scanner.token);
			}
			
			if (!scanner.scanManager.isScanning()) {
				scanner.scanManager.startScan(ScanType.SCAN_SILENT, scanner.handler, scanner);
				scanner.scanStartTime = System.currentTimeMillis();			
			}
		}
		
	}
	
}
