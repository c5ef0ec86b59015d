/*
 * Finishes the scan activity when one of the three actions registered in ScanAcvitity.onCreate
 * arrives: device removal, disabled, or app delete. Any other action is ignored.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RemoveDeviceReceiver extends BroadcastReceiver {
	final ScanAcvitity activity;

	RemoveDeviceReceiver(ScanAcvitity scanAcvitity) {
		this.activity = scanAcvitity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.nq.mdm.broadcast.removedevice".equals(action)
				|| "com.nq.antivirus.broascast.disabled".equals(action)
				|| "com.nsky.mdm.action.enterprise.app.delete"
						.equals(action)) {
			activity.finish();
		}
	}

}
