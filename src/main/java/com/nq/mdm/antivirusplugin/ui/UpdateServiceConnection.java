/*
 * Keeps UpgradFragment's updateService field in step with the binding. On connect the field is set
 * and the fragment's handler is attached; on disconnect the field is cleared.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nq.mdm.antivirusplugin.service.UpdateDbService;

/**
 * Hands the bound UpdateDbService to UpgradFragment, with the fragment's handler for the update
 * steps.
 */
final class UpdateServiceConnection implements ServiceConnection {
	final UpgradFragment fragment;

	UpdateServiceConnection(UpgradFragment upgradFragment) {
		this.fragment = upgradFragment;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		fragment.updateService = ((UpdateDbService.UpdateBinder) binder).getService();
		// The handler can only be attached once the service reference exists, and it is set again
		// on every connect, so a rebind re-attaches it.
		fragment.updateService.setHandler(fragment.handler);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		fragment.updateService = null;
	}
}
