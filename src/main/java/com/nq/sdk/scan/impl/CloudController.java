/*
 * Connects a cloud scan request to a ScanWorker. submitScan announces the start and checks for an
 * active network. Without one, it reports ERR_CLOUD_NO_NETWORK; otherwise it hands the upload list
 * to the shared CloudScanner and passes itself as the callback. CloudScanner then reports back
 * through onComplete or onError, which turn the outcome into ScanError states on the listener.
 * Call setListener before submitScan, or no state is reported; cancel stops the scanner only if
 * one was created.
 */
package com.nq.sdk.scan.impl;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.AppLog;
import com.nq.sdk.scan.callback.CloudCallback;
import com.nq.sdk.scan.cloud.CloudScanner;
import com.nq.sdk.scan.model.ScanError;

import java.util.ArrayList;

public final class CloudController implements CloudCallback {
	Context					context;
	private ScanWorker	listener;
	private CloudScanner	cloudClient;

	public CloudController(Context context) {
		this.context = context;
	}

	public void setListener(ScanWorker listener) {
		this.listener = listener;
	}

	/**
	 * Nothing is thrown when the network is down: the listener gets the no-network state and no
	 * scanner is created.
	 */
	public void submitScan(ArrayList scanList) throws NetworkErrorException {
			if (null != listener) {
				listener.onCloudScanStart();
			}

			//Ensure network is ready
			if (!DeviceInfo.hasActiveNetwork(context)) {
				if (null != listener) {
					listener.notifyState(ScanError.ERR_CLOUD_NO_NETWORK);
				}
			} else {
				cloudClient = CloudScanner.getInstance(context);
				cloudClient.setUploadList(scanList);
				cloudClient.start(this, 16, null);
			}
	}

	public void cancel() {
		if (null != cloudClient) {
			cloudClient.stop();
		}
		
		if (null != listener) {
			listener.notifyState(ScanError.CANCEL);
		}
	}

	@Override
	public void onComplete() {
		if (listener != null) {
			listener.setState(ScanError.COMPLETE);
			listener.notifyState(ScanError.COMPLETE);
		}
	}

	@Override
	public void onError(int errorCode) {
		AppLog.log("CloudController", "errorCode=" + errorCode);

		if (listener != null) {
			ScanError error = ScanError.ERR_ACCESS_SERVER;
			// Every code other than 1002 and 1003 is reported as ERR_ACCESS_SERVER.
			if (errorCode == 1002) {
				error = ScanError.CANCEL;
			} else if (errorCode == 1003) {
				error = ScanError.ERR_ISRUNNING;
			}
			
			listener.notifyState(error);
		}
	}
}
