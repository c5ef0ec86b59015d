/*
 * Runs a cloud scan for a ScanWorker and stores the new CloudController on the worker so the
 * worker can cancel it. If submission throws, it reports ERR_CLOUD_FAILURE.
 */
package com.nq.sdk.scan.impl;

import com.nq.sdk.scan.model.ScanError;

final class CloudScanTask implements Runnable{

	final ScanWorker owner;

	CloudScanTask(ScanWorker owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		CloudController cloudController = new CloudController(owner.context);
		owner.cloudController = cloudController;
		cloudController.setListener(owner);

		try {
			cloudController.submitScan(owner.scanList);
		} catch (Exception e) {
			owner.notifyState(ScanError.ERR_CLOUD_FAILURE);
		}
	}
}
