/*
 * Starts MainService with command 7; it is posted five seconds after a scan reports COMPLETE.
 */
package com.nq.sdk.scan.impl;

import android.content.Intent;

import com.nq.sdk.service.MainService;

final class ServiceStartTask implements Runnable{
	final ScanScheduler scanner;
	
	ServiceStartTask(ScanScheduler scanner){
		this.scanner = scanner;
	}
	
	@Override
	public void run() {
		Intent intent = MainService.buildIntent(scanner.context, 7);
		scanner.context.startService(intent);
	}
}
