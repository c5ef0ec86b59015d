/*
 * Bind callback for ScanAcvitity's config service. On connect it takes the service from the
 * ConfigBinder, registers the activity to receive onStatus results, and runs checkConfig.
 * Disconnection does nothing and leaves the old reference in place.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nq.mdm.antivirusplugin.service.ConfigBinder;

final class ScanServiceConnection implements ServiceConnection {
	final ScanAcvitity activity;

	ScanServiceConnection(ScanAcvitity scanAcvitity) {
		this.activity = scanAcvitity;
	}

	@Override
	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		activity.configService = ((ConfigBinder) binder).getService();
		activity.configService.setCallback(activity);
		activity.configService.checkConfig();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {

	}

}
